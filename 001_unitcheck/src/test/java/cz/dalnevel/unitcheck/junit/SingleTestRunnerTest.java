/*
 * Runs SingleTestRunner inside JPF with two targets: a class that does not exist and a single
 * named method of OverallTest. It then checks the missing-class message on standard output and the
 * events the listener receives. The anonymous listener records only test starts and failures, and
 * it keeps the final TestRunResult for the count checks.
 */
package cz.dalnevel.unitcheck.junit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cz.dalnevel.unitcheck.api.data.Description;
import cz.dalnevel.unitcheck.api.data.ExceptionFailure;
import cz.dalnevel.unitcheck.config.Config;
import cz.dalnevel.unitcheck.junit.holder.TestRunResult;

import gov.nasa.jpf.JPF;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SingleTestRunnerTest {

    @Test
    public void runsNamedMethodsReportsMissingClassesAndExitsTheExecutionOnly() throws Exception {
        final List<String> events = new ArrayList<String>();
        // A one-element array lets the anonymous listener hand the run result back, because
        // captured locals must be final.
        final TestRunResult[] result = new TestRunResult[1];
        TestRunListener listener = new TestRunListener() {
            public void testRunStarted(Description d) {
            }

            public void testRunFinished(TestRunResult r) {
                result[0] = r;
            }

            public void testStarted(Description d) {
                events.add(d.getAsString());
            }

            public void testFinished(Description d) {
            }

            public void testFailure(ExceptionFailure f) {
                events.add("failure " + f.getMessage());
            }

            public void testAssumptionFailure(ExceptionFailure f) {
            }

            public void testIgnored(Description d) {
            }
        };
        gov.nasa.jpf.Config config = new gov.nasa.jpf.Config();
        config.setProperty("target", SingleTestRunner.class.getName());
        // Targets are comma-separated, and "Class#method" picks one method. no.such.Test is meant
        // to be reported rather than run.
        config.setProperty("target_args", "no.such.Test,cz.dalnevel.unitcheck.test.OverallTest#test2");
        // JPF's classpath property takes comma-separated entries, so this JVM's path separators
        // are replaced with commas.
        config.setProperty("classpath", System.getProperty("java.class.path").replace(File.pathSeparatorChar, ','));
        config.setProperty("peer_packages", "cz.dalnevel.unitcheck.jpf");
        // put stores objects rather than strings, so the runner receives the listener and a
        // default UnitCheck Config under these keys.
        config.put("JPFJUNIT_LISTENER_KEY", listener);
        config.put("UNITCHECK_CONFIG_KEY", new Config());

        // System.out is swapped for an auto-flushing in-memory stream so the missing-class message
        // can be read. The finally block restores it even if JPF throws.
        PrintStream out = System.out;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        System.setOut(new PrintStream(os, true));
        try {
            new JPF(config).run();
        } finally {
            System.setOut(out);
        }
        assertTrue(os.toString(), os.toString().contains("Could not find class: no.such.Test"));
        // Only testStarted and testFailure add events. test2 starts and then fails with DD, and
        // the missing class adds nothing.
        assertEquals("[test2(cz.dalnevel.unitcheck.test.OverallTest), failure DD]", events.toString());
        // The missing class is not counted as a run.
        assertEquals(1, result[0].getRunCount());
        assertEquals(1, result[0].getFailureCount());
    }
}
