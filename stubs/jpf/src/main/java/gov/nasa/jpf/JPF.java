/* Stand-in for JPF's main class: configures the VM and the search, then runs the search. */
package gov.nasa.jpf;

import gov.nasa.jpf.jvm.JVM;
import gov.nasa.jpf.search.Search;
import gov.nasa.jpf.search.SearchListener;

public class JPF {

    private final JVM vm;
    private final Search search;

    public JPF(Config config) {
        this.vm = new JVM(this, config);
        this.search = new Search(vm);
    }

    public void addSearchListener(SearchListener listener) {
        search.addListener(listener);
    }

    public void addProperty(Property property) {
        search.addProperty(property);
    }

    public void run() {
        search.search();
    }

    public JVM getVM() {
        return vm;
    }

    public Search getSearch() {
        return search;
    }
}
