package cz.dalnevel.unitcheck.console;

import cz.dalnevel.unitcheck.api.UnitChecker;
import cz.dalnevel.unitcheck.config.Config;
import cz.dalnevel.unitcheck.config.PathPrinterConfig;
import cz.dalnevel.unitcheck.config.TestConfig;

import java.io.File;
import java.util.Arrays;

/**
 * Checks the sample tests Simple and OldTest and prints the results. The checked program's
 * classpath is this program's; its sources are in src/main/java.
 */
public class ConsoleExample {

    public static void main(String[] args) throws Exception {
        Config config = new Config();
        config.setTests(Arrays.asList(new TestConfig("cz.dalnevel.unitcheck.test.Simple"),
                new TestConfig("cz.dalnevel.unitcheck.test.OldTest")));
        config.setVMClasspath(Arrays.asList(System.getProperty("java.class.path").split(File.pathSeparator)));
        config.setVMSourcepath(Arrays.asList("src/main/java"));

        UnitChecker checker = new UnitChecker(config);
        checker.addListener(new ConsoleUnitCheckListener(System.out, new PathPrinterConfig(false, false), true));
        checker.run();
    }
}
