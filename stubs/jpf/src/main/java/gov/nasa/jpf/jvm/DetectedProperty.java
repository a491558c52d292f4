/* Part of the JPF stand-in: a property the VM itself finds violated, with what it found. */
package gov.nasa.jpf.jvm;

import gov.nasa.jpf.PropertyListenerAdapter;
import gov.nasa.jpf.search.Search;

abstract class DetectedProperty extends PropertyListenerAdapter {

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
