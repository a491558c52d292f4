package cz.dalnevel.unitcheck.api.data;

/**
 * A check that ended without a failure.
 */
public class Success implements CheckResult {
}
