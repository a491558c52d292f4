package cz.dalnevel.unitcheck.api.data;

/**
 * A textual description of a test or of a failure.
 */
public class Description {

    private final String description;

    public Description(String description) {
        this.description = description;
    }

    public String getAsString() {
        return description;
    }
}
