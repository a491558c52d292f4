package k9;

/**
 * An option tried when the plan fails.
 */
class AlternatePlan extends Option {
}
