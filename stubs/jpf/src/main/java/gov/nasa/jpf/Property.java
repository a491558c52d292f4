/* Stand-in for JPF's Property: a condition checked by the search; false is a violation. */
package gov.nasa.jpf;

import gov.nasa.jpf.jvm.JVM;
import gov.nasa.jpf.search.Search;

public interface Property {

    boolean check(Search search, JVM vm);

    String getErrorMessage();
}
