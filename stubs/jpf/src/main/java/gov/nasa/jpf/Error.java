/* Stand-in for JPF's Error: the property violation that ended a search. */
package gov.nasa.jpf;

public class Error {

    private final Property property;
    private final String details;

    public Error(Property property, String details) {
        this.property = property;
        this.details = details;
    }

    public Property getProperty() {
        return property;
    }

    /** The violated property's class name. */
    public String getDescription() {
        return property.getClass().getName();
    }

    public String getDetails() {
        return details;
    }
}
