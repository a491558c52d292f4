/* Stand-in for JPF's NotDeadlockedProperty: violated when target threads deadlock. */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.PropertyListenerAdapter;
import gov.nasa.jpf.search.Search;

public class NotDeadlockedProperty extends PropertyListenerAdapter {

    String message;

    @Override
    public boolean check(Search search, JVM vm) {
        return message == null;
    }

    @Override
    public String getErrorMessage() {
        return message;
    }
}
