package cz.dalnevel.unitcheck.api.data;

/**
 * The choice that started a transition: its type, description, which of how many choices it
 * was, and the source line of the instruction that made it.
 */
public class ChoiceGeneratorHolder {

    private final String type;
    private final String info;
    private final int currentChoice;
    private final int totalChoices;
    private final String instruction;

    public ChoiceGeneratorHolder(String type, String info, int currentChoice, int totalChoices, String instruction) {
        this.type = type;
        this.info = info;
        this.currentChoice = currentChoice;
        this.totalChoices = totalChoices;
        this.instruction = instruction;
    }

    public String getType() {
        return type;
    }

    public String getInfo() {
        return info;
    }

    public int getCurrentChoice() {
        return currentChoice;
    }

    public int getTotalChoices() {
        return totalChoices;
    }

    public String getInstruction() {
        return instruction;
    }
}
