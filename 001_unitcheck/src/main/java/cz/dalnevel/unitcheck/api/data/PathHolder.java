package cz.dalnevel.unitcheck.api.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The path of transitions that led to a failure.
 */
public class PathHolder {

    private final List<TransitionHolder> transitions = new ArrayList<TransitionHolder>();

    public void addTransition(TransitionHolder transition) {
        transitions.add(transition);
    }

    public List<TransitionHolder> getTransitions() {
        return transitions;
    }
}
