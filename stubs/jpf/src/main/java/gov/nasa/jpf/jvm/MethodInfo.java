/* Stand-in for JPF's MethodInfo: a method of the target. */
package gov.nasa.jpf.jvm;

public class MethodInfo {

    private final ClassInfo ci;
    private final String name;

    MethodInfo(ClassInfo ci, String name) {
        this.ci = ci;
        this.name = name;
    }

    public ClassInfo getClassInfo() {
        return ci;
    }

    public String getUniqueName() {
        return name;
    }
}
