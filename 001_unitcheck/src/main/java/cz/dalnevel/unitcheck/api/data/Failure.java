package cz.dalnevel.unitcheck.api.data;

/**
 * A failed check with the path that led to the failure and the threads' snapshot at that time.
 */
public abstract class Failure implements CheckResult {

    private final PathHolder path;
    private final String snapShot;

    protected Failure(PathHolder path, String snapShot) {
        this.path = path;
        this.snapShot = snapShot;
    }

    public PathHolder getPath() {
        return path;
    }

    public String getSnapShot() {
        return snapShot;
    }
}
