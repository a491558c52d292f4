/* Stand-in for JPF's PropertyListenerAdapter: a property that holds until a subclass says otherwise. */
package gov.nasa.jpf;

import gov.nasa.jpf.jvm.JVM;
import gov.nasa.jpf.search.Search;

public class PropertyListenerAdapter implements Property {

    @Override
    public boolean check(Search search, JVM vm) {
        return true;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }
}
