/* Stand-in for JPF's SearchListener: the search events. */
package gov.nasa.jpf.search;

public interface SearchListener {

    /**
     * The Search stub never fires this event, unlike JPF's search, which fires it on each forward
     * step.
     */
    void stateAdvanced(Search search);

    void stateProcessed(Search search);

    void stateBacktracked(Search search);

    void stateStored(Search search);

    void stateRestored(Search search);

    void propertyViolated(Search search);

    void searchStarted(Search search);

    void searchConstraintHit(Search search);

    void searchFinished(Search search);
}
