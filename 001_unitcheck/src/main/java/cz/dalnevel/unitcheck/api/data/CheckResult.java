package cz.dalnevel.unitcheck.api.data;

/**
 * The result of one check of a test method: a {@link Success} or a {@link Failure}.
 */
public interface CheckResult {
}
