/* Stand-in for JPF's NoUncaughtExceptionsProperty: violated by an exception no target thread caught. */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.PropertyListenerAdapter;
import gov.nasa.jpf.search.Search;

public class NoUncaughtExceptionsProperty extends PropertyListenerAdapter {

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
