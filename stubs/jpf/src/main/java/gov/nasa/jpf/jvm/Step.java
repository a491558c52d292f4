/* Stand-in for JPF's Step: one executed source position with its instruction. */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.jvm.bytecode.Instruction;

public class Step {

    private final String location;
    private final String line;
    private final Instruction insn;
    Step next;

    Step(String location, String line, Instruction insn) {
        this.location = location;
        this.line = line;
        this.insn = insn;
    }

    public Step getNext() {
        return next;
    }

    /** The source line's text, null when the source is not on the source path. */
    public String getLineString() {
        return line;
    }

    /** The position as pkg/Cls.java:line. */
    public String getLocationString() {
        return location;
    }

    public Instruction getInstruction() {
        return insn;
    }
}
