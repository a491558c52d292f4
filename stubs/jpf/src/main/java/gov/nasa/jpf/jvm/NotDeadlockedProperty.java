/* Stand-in for JPF's NotDeadlockedProperty: violated when target threads deadlock. */
package gov.nasa.jpf.jvm;

public class NotDeadlockedProperty extends DetectedProperty {
}
