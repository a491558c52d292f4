/* Stand-in for JPF's NoUncaughtExceptionsProperty: violated by an exception no target thread caught. */
package gov.nasa.jpf.jvm;

public class NoUncaughtExceptionsProperty extends DetectedProperty {
}
