package cz.dalnevel.unitcheck.impl;

import cz.dalnevel.unitcheck.api.UnitCheckListener;
import cz.dalnevel.unitcheck.api.UnitChecker;
import cz.dalnevel.unitcheck.api.data.CheckRunResult;
import cz.dalnevel.unitcheck.api.data.Description;
import cz.dalnevel.unitcheck.api.data.ExceptionFailure;
import cz.dalnevel.unitcheck.api.data.PathHolder;
import cz.dalnevel.unitcheck.api.data.PropertyFailure;
import cz.dalnevel.unitcheck.api.data.Success;
import cz.dalnevel.unitcheck.api.data.TestMethod;
import cz.dalnevel.unitcheck.jpf.PathConvertor;
import cz.dalnevel.unitcheck.jpf.SnapshotConvertor;
import cz.dalnevel.unitcheck.jpf.StopExecutionProperty;
import cz.dalnevel.unitcheck.junit.TestRunListener;
import cz.dalnevel.unitcheck.junit.holder.TestRunResult;

import gov.nasa.jpf.Property;
import gov.nasa.jpf.search.Search;
import gov.nasa.jpf.search.SearchListener;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * An implementation of JPF's SearchListener (reporting JPF's events)
 * and JUnit's TestRunListener (reporting test events).
 * An instance is created for each checked method, 
 * the instance is used for a repeatable JUnit run with JPF checking.
 */
public class JPFJUnitListener implements SearchListener, TestRunListener {
    /**
     * Trace output only; it records the order in which JPF and JUnit events arrive for this check.
     */
    private final static Logger log = Logger.getLogger(JPFJUnitListener.class);

    private final List<UnitCheckListener> listeners;
    private final UnitChecker unitCheck;
    private final TestMethod testMethod;
    private final StopExecutionProperty haltProperty;
    private final CheckRunResult runResult;

    /**
     * Set by a failure or a property violation during the current test and cleared in
     * testFinished, so a test is reported either as failed or as successful, never both.
     */
    private boolean errorReported = false;

    /**
     * Constructs a new instance of the listener for a single checked method.
     * @param unitCheck UnitCheck instance
     * @param testMethod tested method
     * @param listeners a list of listeners from that is used for notification of
     * interesting events
     * @param haltProperty property used to halt JPF when an error is caught
     */
    public JPFJUnitListener(UnitChecker unitCheck, TestMethod testMethod, List<UnitCheckListener> listeners, StopExecutionProperty haltProperty) {
        this.unitCheck = unitCheck;
        this.listeners = listeners;
        this.testMethod = testMethod;
        this.haltProperty = haltProperty;
        runResult = new CheckRunResult();
    }
    

    //////////////// JPF search listener implementation ////////////////////////

    @Override
    public void propertyViolated(Search search) {
        log.trace("propertyViolated");

        // A StopExecutionProperty violation is the halt this checker requested itself, for example
        // after testFailure. That failure was already reported, so it returns early and
        // errorReported stays untouched.
        Property prop = search.getLastError().getProperty();
        log.trace(prop.getClass().getName());
        if (prop instanceof StopExecutionProperty) {
            return;//ignore: caused only by unit checker halt
        }
        processPropertyViolation(search);

        errorReported = true;
    }

    private void processPropertyViolation(Search search) {
        gov.nasa.jpf.Error error = search.getLastError();
        log.trace("processPropertyViolation");
        // The VM path is converted now, while the search still holds the state in which the
        // violation occurred.
        PathHolder path = PathConvertor.convert(search.getVM().getPath(), unitCheck.getConfig());
        log.trace("processPropertyViolation1");
        Description desc = new Description(error.getDescription());
        String details = error.getDetails();
        PropertyFailure failure = new PropertyFailure(desc, details, SnapshotConvertor.convert(search.getVM()), path);
        
        // The result is updated and the check closed before listeners are told, so a listener
        // reading runResult already sees this failure.
        runResult.addFailure(failure);
        runResult.checkFinished();

        for (UnitCheckListener l : listeners) {
            l.checkFinished(testMethod, failure);
        }
    }

    @Override
    public void searchConstraintHit(Search search) {
    }

    @Override
    public void searchFinished(Search search) {
    }

    @Override
    public void searchStarted(Search search) {
    }

    @Override
    public void stateAdvanced(Search search) {
    }

    @Override
    public void stateBacktracked(Search search) {
    }

    @Override
    public void stateProcessed(Search search) {
    }

    @Override
    public void stateRestored(Search search) {
    }

    @Override
    public void stateStored(Search search) {
    }


    //////////////// JUnit test run listener implementation ////////////////////

    @Override
    public void testAssumptionFailure(ExceptionFailure f) {
        log.trace(String.format("testAssumption=%s", f.getMessage()));
    }

    @Override
    public void testFailure(ExceptionFailure f) {
        log.trace(String.format("testFinished(FAILURE); message=%s, header=%s", f.getMessage(), f.getDescription().getAsString()));

        runResult.addFailure(f);
        runResult.checkFinished();

        // Set before listeners run and before JPF is halted, so the following testFinished does
        // not also report a success.
        errorReported = true;

        for (UnitCheckListener l : listeners) {
            l.checkFinished(testMethod, f);
        }

        //Halt JPF on caught exception
        if (unitCheck.getConfig().isHaltOnError()) {
            // From now on haltProperty.check returns false. JPF reports that as a
            // StopExecutionProperty violation, which propertyViolated ignores.
            haltProperty.stop(StopExecutionProperty.EXCEPTION_CAUGHT_BY_JUNIT);
        }

    }

    @Override
    public void testFinished(Description description) {
        log.trace(String.format("testFinished=%s", description.getAsString()));

        //Only one of success and error can be reported
        if (!errorReported) {
            runResult.checkFinished(); //No error -> success
            Success result = new Success();
            for (UnitCheckListener l : listeners) {
                l.checkFinished(testMethod, result);
            }
        }
        // Cleared for every test, so the next test in a repeated run starts without an earlier
        // error.
        errorReported = false;
    }

    @Override
    public void testIgnored(Description description) {
        log.trace(String.format("testFinished=%s", description.getAsString()));
    }

    @Override
    public void testRunFinished(TestRunResult r) {
        log.trace(String.format("testRunFinished: %s; failures=%d; ignored=%d; runCount=%d; time=%d ms",
                r.isSuccessful(), r.getFailureCount(), r.getIgnoreCount(), r.getRunCount(), r.getRunTime()));
    }

    @Override
    public void testRunStarted(Description description) {
        log.trace("testRunStarted");

        for (UnitCheckListener l : listeners) {
            l.checkRunStarted(testMethod);
        }
    }

    @Override
    public void testStarted(Description description) {
        log.trace("testStarted");
    }

    //Called by unit checker
    public void finish(boolean interrupted) {
        //Notify listeners
        for (UnitCheckListener l : listeners) {
            // The interrupted flag is set inside the loop, so with an empty listener list
            // runResult is never marked interrupted and no one is notified.
            if (interrupted) {
                runResult.setInterrupted(true);
                l.checkRunInterrupted(testMethod, runResult);
            } else {
                l.checkRunFinished(testMethod, runResult);
            }
        }
    }
}
