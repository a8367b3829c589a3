// Stand-in for the framework library (kd.ebg.egf): one global setting (aqap_object_properties row).
package kd.ebg.egf.common.model.properties;

public class ObjectProperties {
    private final String attrKey;
    private final String objectName;
    private final String objectID;
    private final String attrValue;

    public ObjectProperties(String attrKey, String objectName, String objectID, String attrValue) {
        this.attrKey = attrKey;
        this.objectName = objectName;
        this.objectID = objectID;
        this.attrValue = attrValue;
    }

    public String getAttrKey() {
        return attrKey;
    }

    public String getObjectName() {
        return objectName;
    }

    public String getObjectID() {
        return objectID;
    }

    public String getAttrValue() {
        return attrValue;
    }
}
