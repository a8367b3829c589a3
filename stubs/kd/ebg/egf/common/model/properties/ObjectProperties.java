// Stand-in for the framework library (kd.ebg.egf): one global setting (aqap_object_properties row).
package kd.ebg.egf.common.model.properties;

public class ObjectProperties {
    private final String attrValue;

    public ObjectProperties(String attrValue) {
        this.attrValue = attrValue;
    }

    public String getAttrValue() {
        return attrValue;
    }
}
