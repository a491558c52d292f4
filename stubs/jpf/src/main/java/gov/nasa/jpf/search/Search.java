/*
 * Stand-in for JPF's Search: a depth-first search over the values of the Verify choices. Each
 * execution of the target runs with the choices made so far; the next one takes the next value of
 * the last choice that has values left, until none has.
 */
package gov.nasa.jpf.search;

import gov.nasa.jpf.Error;
import gov.nasa.jpf.Property;
import gov.nasa.jpf.jvm.JVM;

import java.util.ArrayList;
import java.util.List;

public class Search {

    private final JVM vm;
    private final List<SearchListener> listeners = new ArrayList<>();
    private final List<Property> properties = new ArrayList<>();
    private volatile Error lastError;
    private volatile boolean done;

    public Search(JVM vm) {
        this.vm = vm;
    }

    public void addListener(SearchListener listener) {
        listeners.add(listener);
    }

    public void addProperty(Property property) {
        properties.add(property);
    }

    public List<Property> getProperties() {
        return properties;
    }

    public Error getLastError() {
        return lastError;
    }

    public JVM getVM() {
        return vm;
    }

    public boolean isDone() {
        return done;
    }

    public void search() {
        for (SearchListener l : listeners) {
            l.searchStarted(this);
        }
        // each choice is {min, max, current value}
        List<int[]> choices = new ArrayList<>();
        try {
            do {
                vm.execute(choices);
            } while (!done && backtrack(choices));
        } finally {
            done = true;
            vm.stopThreads();
            for (SearchListener l : listeners) {
                l.searchFinished(this);
            }
        }
    }

    private boolean backtrack(List<int[]> choices) {
        while (!choices.isEmpty()) {
            int[] last = choices.get(choices.size() - 1);
            if (last[2] < last[1]) {
                last[2]++;
                for (SearchListener l : listeners) {
                    l.stateBacktracked(this);
                }
                return true;
            }
            choices.remove(choices.size() - 1);
        }
        return false;
    }

    /** Records the violation, ends the search and tells the listeners. */
    public void violated(Error error) {
        lastError = error;
        done = true;
        for (SearchListener l : listeners) {
            l.propertyViolated(this);
        }
    }

    /** Ends the search at once: the running execution's threads are stopped. */
    public void terminate() {
        done = true;
        vm.stopThreads();
    }
}
