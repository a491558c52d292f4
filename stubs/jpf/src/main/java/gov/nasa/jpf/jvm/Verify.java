/* Stand-in for JPF's Verify: choice points of the checked program. */
package gov.nasa.jpf.jvm;

public class Verify {

    /** Every value from min to max is explored, each in an execution of its own. */
    public static int getInt(int min, int max) {
        return JVM.current().choose(min, max);
    }
}
