package cz.dalnevel.unitcheck.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of checking one test method: how many checks finished and which of them failed.
 */
public class CheckRunResult {

    private final List<Failure> failures = new ArrayList<Failure>();
    private int checksCount = 0;
    private boolean interrupted = false;

    public void addFailure(Failure failure) {
        failures.add(failure);
    }

    /**
     * Counts one finished check, successful or not.
     */
    public void checkFinished() {
        checksCount++;
    }

    public void setInterrupted(boolean interrupted) {
        this.interrupted = interrupted;
    }

    public boolean isInterrupted() {
        return interrupted;
    }

    public boolean isSuccessful() {
        return failures.isEmpty();
    }

    /**
     * Returns the first failure, or null when there is none.
     */
    public Failure getFirstFailure() {
        return failures.isEmpty() ? null : failures.get(0);
    }

    public int getChecksCount() {
        return checksCount;
    }

    public int getFailuresCount() {
        return failures.size();
    }
}
