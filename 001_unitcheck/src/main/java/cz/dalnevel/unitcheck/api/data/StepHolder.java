package cz.dalnevel.unitcheck.api.data;

/**
 * One step of a transition: a source line, its location and the instruction executed there.
 */
public class StepHolder {

    private final String line;
    private final String location;
    private final InstructionHolder instruction;

    public StepHolder(String line, String location, InstructionHolder instruction) {
        this.line = line;
        this.location = location;
        this.instruction = instruction;
    }

    public String getLine() {
        return line;
    }

    public String getLocation() {
        return location;
    }

    public InstructionHolder getInstruction() {
        return instruction;
    }

    /**
     * Steps at the same location with the same source line are the same step.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof StepHolder)) {
            return false;
        }
        StepHolder other = (StepHolder) obj;
        return equal(line, other.line) && equal(location, other.location);
    }

    @Override
    public int hashCode() {
        return (line == null ? 0 : line.hashCode()) * 31 + (location == null ? 0 : location.hashCode());
    }

    /**
     * Whether the other step's instruction lies in the same class and method; false for null.
     */
    public boolean instructionPositionEquals(StepHolder other) {
        if (other == null || instruction == null || other.instruction == null) {
            return false;
        }
        return equal(instruction.getClassName(), other.instruction.getClassName())
                && equal(instruction.getMethodName(), other.instruction.getMethodName());
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
