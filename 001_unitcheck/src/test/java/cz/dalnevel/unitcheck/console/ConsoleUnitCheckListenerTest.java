/*
 * Runs a UnitChecker on the Simple test class set up by config(), then checks what
 * ConsoleUnitCheckListener and PathPrinter print. The first test keeps the listener's output in
 * memory and looks for the check header, the exception, a source line of the path, the snapshot
 * and the summary of each method. The second test captures the path of the "DD" failure through an
 * overriding listener and prints it with and without bytecode. It then prints a hand-built path
 * with a JRE step to show that JRE steps appear only when traceJRE is set.
 */
package cz.dalnevel.unitcheck.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.dalnevel.unitcheck.api.UnitChecker;
import cz.dalnevel.unitcheck.api.data.ExceptionFailure;
import cz.dalnevel.unitcheck.api.data.InstructionHolder;
import cz.dalnevel.unitcheck.api.data.PathHolder;
import cz.dalnevel.unitcheck.api.data.StepHolder;
import cz.dalnevel.unitcheck.api.data.TransitionHolder;
import cz.dalnevel.unitcheck.config.Config;
import cz.dalnevel.unitcheck.config.PathPrinterConfig;
import cz.dalnevel.unitcheck.config.TestConfig;
import cz.dalnevel.unitcheck.jpf.PathPrinter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class ConsoleUnitCheckListenerTest {

    /**
     * Checks one test class. The checked VM gets this JVM's own class path, split at the platform
     * separator. Sources are read from src/main/java relative to the working directory, so printed
     * paths can show source lines.
     */
    private static Config config() throws Exception {
        Config config = new Config();
        config.setOneTest(new TestConfig("cz.dalnevel.unitcheck.test.Simple"));
        config.setVMClasspath(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        config.setVMSourcepath(Arrays.asList("src/main/java"));
        return config;
    }

    @Test
    public void printsEachResultWithFailureAndPath() throws Exception {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        UnitChecker checker = new UnitChecker(config());
        // PathPrinterConfig takes (traceJRE, printBytecode), as print() below shows, so this
        // listener prints neither JRE steps nor bytecode.
        checker.addListener(new ConsoleUnitCheckListener(new PrintStream(os), new PathPrinterConfig(false, false), true));
        checker.run();
        String out = os.toString();
        assertTrue(out, out.contains("Checking cz.dalnevel.unitcheck.test.Simple.xaddR"));
        assertTrue(out, out.contains("java.lang.RuntimeException: DD"));
        assertTrue(out, out.contains("cz.dalnevel.unitcheck.test.Simple.?(Simple.java:12) : int x = Verify.getInt(1, 3);"));
        assertTrue(out, out.contains("Snapshot:"));
        // The counts come from the checked class: xaddR is checked three times with one failure,
        // and add once with one failure.
        assertTrue(out, out.contains("cz.dalnevel.unitcheck.test.Simple.xaddR: FAILED (checks: 3, failures: 1)"));
        assertTrue(out, out.contains("cz.dalnevel.unitcheck.test.Simple.add: FAILED (checks: 1, failures: 1)"));
    }

    @Test
    public void pathPrinterShowsBytecodeAndJRECodeOnlyWhenAsked() throws Exception {
        // A one-element array lets the anonymous listener hand the captured path back, because
        // locals used in an inner class must be final.
        final PathHolder[] path = new PathHolder[1];
        UnitChecker checker = new UnitChecker(config());
        checker.addListener(new ConsoleUnitCheckListener(new PrintStream(new ByteArrayOutputStream()),
                new PathPrinterConfig(false, false), false) {
            // This override does not call super, so nothing is printed. It only keeps the path of
            // the failure whose message is "DD".
            @Override
            public void checkFinished(cz.dalnevel.unitcheck.api.data.TestMethod tm,
                    cz.dalnevel.unitcheck.api.data.CheckResult result) {
                if (result instanceof ExceptionFailure && "DD".equals(((ExceptionFailure) result).getMessage())) {
                    path[0] = ((ExceptionFailure) result).getPath();
                }
            }
        });
        checker.run();

        // With bytecode off, no instruction names such as iconst_1 may appear.
        String plain = print(path[0], false, false);
        assertFalse(plain, plain.contains("iconst_1"));
        String bytecode = print(path[0], false, true);
        // With bytecode on, each source line is followed by its method, indented four spaces, and
        // then its instructions, indented six.
        assertTrue(bytecode, bytecode.contains("Verify.getInt(1, 3);\n    cz.dalnevel.unitcheck.test.Simple.xaddR\n      iconst_1"));

        // the checked program's paths hold no JRE steps: a JRE line is printed only when asked
        PathHolder jrePath = new PathHolder();
        // One transition holding a single step in java.util.ArrayList; the printer reads only its
        // steps here.
        TransitionHolder t = new TransitionHolder(0, 0, null, null, null);
        t.addStep(new StepHolder("add(e);", "java/util/ArrayList.java:5", new InstructionHolder("java.util.ArrayList", "add", "aload_0")));
        jrePath.addTransition(t);
        assertFalse(print(jrePath, false, true).contains("ArrayList"));
        // The step's file "java/util/ArrayList.java:5" prints as the class name, "?", and then the
        // bare file name with its line number.
        assertTrue(print(jrePath, true, true).contains("java.util.ArrayList.?(ArrayList.java:5) : add(e);\n    java.util.ArrayList.add\n      aload_0"));
    }

    /**
     * Prints the path into memory with the given flags and returns the text in the default
     * charset.
     */
    private static String print(PathHolder path, boolean traceJRE, boolean printBytecode) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new PathPrinter(new PathPrinterConfig(traceJRE, printBytecode)).printPath(path, new PrintStream(os));
        return os.toString();
    }
}
