package cz.dalnevel.unitcheck.api.data;

/**
 * A property of the model checker that the test violated, such as an uncaught exception in
 * another thread or a deadlock.
 */
public class PropertyFailure extends Failure {

    private final Description description;
    private final String details;

    public PropertyFailure(Description description, String details, String snapShot, PathHolder path) {
        super(path, snapShot);
        this.description = description;
        this.details = details;
    }

    public Description getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }
}
