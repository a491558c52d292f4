/* Stand-in for JPF's Path: the transitions of the current execution. */
package gov.nasa.jpf.jvm;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Path implements Iterable<Transition> {

    private final List<Transition> transitions = new ArrayList<>();

    public void add(Transition t) {
        transitions.add(t);
    }

    @Override
    public Iterator<Transition> iterator() {
        return transitions.iterator();
    }

    public Path copy() {
        Path p = new Path();
        p.transitions.addAll(transitions);
        return p;
    }
}
