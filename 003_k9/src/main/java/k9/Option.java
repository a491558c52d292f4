package k9;

/**
 * An option of a plan: one way of carrying out a node.
 */
class Option {
}
