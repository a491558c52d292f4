package cz.dalnevel.unitcheck.console;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cz.dalnevel.unitcheck.api.UnitChecker;
import cz.dalnevel.unitcheck.api.data.ExceptionFailure;
import cz.dalnevel.unitcheck.api.data.PathHolder;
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
        checker.addListener(new ConsoleUnitCheckListener(new PrintStream(os), new PathPrinterConfig(false, false), true));
        checker.run();
        String out = os.toString();
        assertTrue(out, out.contains("Checking cz.dalnevel.unitcheck.test.Simple.xaddR"));
        assertTrue(out, out.contains("java.lang.RuntimeException: DD"));
        assertTrue(out, out.contains("cz.dalnevel.unitcheck.test.Simple.?(Simple.java:12) : int x = Verify.getInt(1, 3);"));
        assertTrue(out, out.contains("Snapshot:"));
        assertTrue(out, out.contains("cz.dalnevel.unitcheck.test.Simple.xaddR: FAILED (checks: 3, failures: 1)"));
        assertTrue(out, out.contains("cz.dalnevel.unitcheck.test.Simple.add: FAILED (checks: 1, failures: 1)"));
    }

    @Test
    public void pathPrinterShowsBytecodeAndJRECodeOnlyWhenAsked() throws Exception {
        final PathHolder[] path = new PathHolder[1];
        UnitChecker checker = new UnitChecker(config());
        checker.addListener(new ConsoleUnitCheckListener(new PrintStream(new ByteArrayOutputStream()),
                new PathPrinterConfig(false, false), false) {
            @Override
            public void checkFinished(cz.dalnevel.unitcheck.api.data.TestMethod tm,
                    cz.dalnevel.unitcheck.api.data.CheckResult result) {
                if (result instanceof ExceptionFailure && "DD".equals(((ExceptionFailure) result).getMessage())) {
                    path[0] = ((ExceptionFailure) result).getPath();
                }
            }
        });
        checker.run();

        String plain = print(path[0], false, false);
        assertFalse(plain, plain.contains("invoke gov.nasa.jpf.jvm.Verify.getInt"));
        String bytecode = print(path[0], false, true);
        assertTrue(bytecode, bytecode.contains("Verify.getInt(1, 3);\n      invoke gov.nasa.jpf.jvm.Verify.getInt"));
        assertFalse(bytecode, bytecode.contains("java.lang.reflect.Method.invoke"));
        String jre = print(path[0], true, true);
        assertTrue(jre, jre.contains("    java.lang.reflect.Method.invoke"));
    }

    private static String print(PathHolder path, boolean traceJRE, boolean printBytecode) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new PathPrinter(new PathPrinterConfig(traceJRE, printBytecode)).printPath(path, new PrintStream(os));
        return os.toString();
    }
}
