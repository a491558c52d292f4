package k9;

import java.util.ArrayList;

/**
 * Variable bindings of an execution context.
 */
class ListOfVariableBindings {
    private ArrayList bindings;
    public ListOfVariableBindings() {
        bindings = new ArrayList();
    }
    /** Appends this list's bindings to the given list. */
    public void copyListElements(ListOfVariableBindings into){
	into.bindings.addAll(bindings);
    }
}
