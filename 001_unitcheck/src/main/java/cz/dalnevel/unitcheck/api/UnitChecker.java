package cz.dalnevel.unitcheck.api;

import cz.dalnevel.unitcheck.api.data.TestMethod;
import cz.dalnevel.unitcheck.config.Config;
import cz.dalnevel.unitcheck.config.TestConfig;
import cz.dalnevel.unitcheck.impl.JPFJUnitListener;
import cz.dalnevel.unitcheck.jpf.StopExecutionProperty;
import cz.dalnevel.unitcheck.junit.SingleTestRunner;
import cz.dalnevel.unitcheck.junit.VersionDetector;

import gov.nasa.jpf.JPF;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks every test method of the configured test classes, each in the model checker, and tells
 * the listeners about it.
 */
public class UnitChecker {

    private final Config config;
    private final List<UnitCheckListener> listeners = new ArrayList<UnitCheckListener>();
    private volatile boolean interrupted = false;
    private volatile StopExecutionProperty haltProperty;
    private volatile JPF jpf;

    public UnitChecker(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public void addListener(UnitCheckListener listener) {
        listeners.add(listener);
    }

    /**
     * Loads the test classes through the thread's context class loader and checks their methods
     * one by one, until all are checked or the checker is interrupted.
     */
    public void run() throws ClassNotFoundException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        for (TestConfig test : config.getTests()) {
            Class<?> cls = cl.loadClass(test.getClassName());
            for (String method : VersionDetector.getTestMethodExtractor(cls).getTestMethods()) {
                if (interrupted) {
                    return;
                }
                check(new TestMethod(test.getClassName(), method));
            }
        }
    }

    private void check(TestMethod testMethod) {
        haltProperty = new StopExecutionProperty();
        JPFJUnitListener listener = new JPFJUnitListener(this, testMethod, listeners, haltProperty);

        gov.nasa.jpf.Config jpfConfig = new gov.nasa.jpf.Config();
        jpfConfig.setProperty("target", SingleTestRunner.class.getName());
        jpfConfig.setProperty("target_args", testMethod.getClassName() + "#" + testMethod.getMethodName());
        jpfConfig.setProperty("classpath", String.join(",", getClasspath()));
        jpfConfig.setProperty("sourcepath", String.join(",", config.getVMSourcepath()));
        jpfConfig.setProperty("peer_packages", "cz.dalnevel.unitcheck.jpf");
        jpfConfig.put("JPFJUNIT_LISTENER_KEY", listener);
        jpfConfig.put("UNITCHECK_CONFIG_KEY", config);
        jpfConfig.putAll(config.getJPFProperties());

        jpf = new JPF(jpfConfig);
        jpf.addSearchListener(listener);
        jpf.addProperty(haltProperty);
        if (interrupted) {
            haltProperty.stop(StopExecutionProperty.USER_ABORT);
        }
        jpf.run();
        listener.finish(interrupted);
    }

    /**
     * The VM classpath and every jar in the lib dir.
     */
    private List<String> getClasspath() {
        List<String> ret = new ArrayList<String>(config.getVMClasspath());
        if (config.getLibDir() != null) {
            File[] files = new File(config.getLibDir()).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.getName().endsWith(".jar")) {
                        ret.add(f.getAbsolutePath());
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Stops the current check as soon as the model checker sees it; no further method is checked.
     */
    public void interrupt() {
        interrupted = true;
        if (haltProperty != null) {
            haltProperty.stop(StopExecutionProperty.USER_ABORT);
        }
    }

    /**
     * Ends the current check at once.
     */
    public void kill() {
        interrupt();
        if (jpf != null) {
            jpf.getSearch().terminate();
        }
    }
}
