// Stand-in for the host platform (kd.bos): event after a model property changed.
package kd.bos.entity.datamodel.events;

public class PropertyChangedArgs {
    private final Property property;

    public PropertyChangedArgs(String propertyName) { this.property = new Property(propertyName); }

    public Property getProperty() { return property; }

    /** The changed property. */
    public static class Property {
        private final String name;

        public Property(String name) { this.name = name; }

        public String getName() { return name; }
    }
}
