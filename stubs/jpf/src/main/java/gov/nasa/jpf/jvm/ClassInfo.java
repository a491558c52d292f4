/* Stand-in for JPF's ClassInfo: a class of the target. */
package gov.nasa.jpf.jvm;

public class ClassInfo {

    private final String name;

    ClassInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
