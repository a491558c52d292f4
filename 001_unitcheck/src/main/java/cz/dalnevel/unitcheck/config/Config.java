package cz.dalnevel.unitcheck.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a {@link cz.dalnevel.unitcheck.api.UnitChecker} checks and how.
 */
public class Config {

    private List<TestConfig> tests = new ArrayList<TestConfig>();
    private boolean filterJUnitTrace = true;
    private boolean haltOnError = false;
    private List<String> vmClasspath = new ArrayList<String>();
    private List<String> vmSourcepath = new ArrayList<String>();
    private Map<String, String> jpfProperties = new HashMap<String, String>();
    private String libDir;

    public void setOneTest(TestConfig test) {
        tests = Collections.singletonList(test);
    }

    public void setTests(List<TestConfig> tests) {
        this.tests = tests;
    }

    public List<TestConfig> getTests() {
        return tests;
    }

    public void setFilterJUnitTrace(boolean filterJUnitTrace) {
        this.filterJUnitTrace = filterJUnitTrace;
    }

    public boolean isFilterJUnitTrace() {
        return filterJUnitTrace;
    }

    public void setHaltOnError(boolean haltOnError) {
        this.haltOnError = haltOnError;
    }

    public boolean isHaltOnError() {
        return haltOnError;
    }

    /**
     * The classpath of the checked program.
     */
    public void setVMClasspath(List<String> vmClasspath) {
        this.vmClasspath = vmClasspath;
    }

    public List<String> getVMClasspath() {
        return vmClasspath;
    }

    /**
     * Where the sources of the checked program are, for the source lines of a path.
     */
    public void setVMSourcepath(List<String> vmSourcepath) {
        this.vmSourcepath = vmSourcepath;
    }

    public List<String> getVMSourcepath() {
        return vmSourcepath;
    }

    /**
     * Further properties passed to the model checker as they are.
     */
    public void setJPFProperties(Map<String, String> jpfProperties) {
        this.jpfProperties = jpfProperties;
    }

    public Map<String, String> getJPFProperties() {
        return jpfProperties;
    }

    /**
     * A directory whose jars are added to the classpath of the checked program.
     */
    public void setLibDir(String libDir) {
        this.libDir = libDir;
    }

    public String getLibDir() {
        return libDir;
    }
}
