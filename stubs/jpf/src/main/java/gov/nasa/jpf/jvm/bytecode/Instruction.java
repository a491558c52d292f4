/* Stand-in for JPF's Instruction: what a step executed, in the method it belongs to. */
package gov.nasa.jpf.jvm.bytecode;

import gov.nasa.jpf.jvm.MethodInfo;

public class Instruction {

    private final MethodInfo mi;
    private final String text;
    private final String sourceLine;

    public Instruction(MethodInfo mi, String text, String sourceLine) {
        this.mi = mi;
        this.text = text;
        this.sourceLine = sourceLine;
    }

    public MethodInfo getMethodInfo() {
        return mi;
    }

    /** The source line's text, or its position when the source is not on the source path. */
    public String getSourceLine() {
        return sourceLine;
    }

    @Override
    public String toString() {
        return text;
    }
}
