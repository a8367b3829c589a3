// Stand-in for the framework library (kd.ebg.egf): global settings (aqap_object_properties rows).
package kd.ebg.egf.common.repository.properties;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.ebg.egf.common.model.properties.ObjectProperties;
import org.springframework.stereotype.Repository;

@Repository
public class ObjectPropertiesRepository {

    /** The setting with this key, object name and object id, or null. */
    public ObjectProperties findByAttrKeyAndObjectNameAndObjectID(String attrKey, String objectName, String objectID) {
        DynamicObject row = BusinessDataServiceHelper.loadSingle("aqap_object_properties", new QFilter[]{
                new QFilter("attr_key", "=", attrKey),
                new QFilter("object_name", "=", objectName),
                new QFilter("object_id", "=", objectID)});
        return row == null ? null : new ObjectProperties(row.getString("attr_value"));
    }
}
