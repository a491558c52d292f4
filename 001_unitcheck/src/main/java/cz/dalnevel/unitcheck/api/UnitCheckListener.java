package cz.dalnevel.unitcheck.api;

import cz.dalnevel.unitcheck.api.data.CheckResult;
import cz.dalnevel.unitcheck.api.data.CheckRunResult;
import cz.dalnevel.unitcheck.api.data.TestMethod;

/**
 * Hears the progress of a {@link UnitChecker}: each method's check run, the checks in it, and
 * its end.
 */
public interface UnitCheckListener {

    /**
     * The checking of a test method starts.
     */
    public void checkRunStarted(TestMethod testMethod);

    /**
     * One check of the test method ended: a success or a failure.
     */
    public void checkFinished(TestMethod testMethod, CheckResult result);

    public void checkRunFinished(TestMethod testMethod, CheckRunResult result);

    /**
     * The checking of the test method was stopped by the user.
     */
    public void checkRunInterrupted(TestMethod testMethod, CheckRunResult result);
}
