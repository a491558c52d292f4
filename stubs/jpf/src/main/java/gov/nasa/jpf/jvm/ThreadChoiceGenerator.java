/* Stand-in for JPF's thread choice generator: here only the start of the target's main thread. */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.jvm.bytecode.Instruction;

public class ThreadChoiceGenerator extends ChoiceGenerator<String> {

    private final String thread;

    ThreadChoiceGenerator(String thread, Instruction insn) {
        super(insn);
        this.thread = thread;
    }

    @Override
    public String getNextChoice() {
        return thread;
    }

    @Override
    public int getProcessedNumberOfChoices() {
        return 1;
    }

    @Override
    public int getTotalNumberOfChoices() {
        return 1;
    }
}
