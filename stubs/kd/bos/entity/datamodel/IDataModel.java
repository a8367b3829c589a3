// Stand-in for the host platform (kd.bos): the data model of a form.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public interface IDataModel extends IEntryOperate {
    DynamicObject getDataEntity();

    MainEntityType getEntityType();

    void setEntityType(MainEntityType type);

    Object getValue(String key);

    void setValue(String key, Object value);

    /** Sets the property in that row of the entry holding it. */
    void setValue(String key, Object value, int row);

    void putContextVariable(String key, Object value);

    Object getContextVariable(String key);

    boolean isDataChanged();

    void setDataChanged(boolean changed);
}
