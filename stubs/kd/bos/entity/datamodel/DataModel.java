// Stand-in for the host platform (kd.bos): the data model over a form's data entity; a changed value is told to the plug-ins.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DataModel implements IDataModel {
    private MainEntityType entityType;
    private final DynamicObject dataEntity;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Object> contextVariables = new HashMap<>();
    private boolean dataChanged;

    public DataModel(MainEntityType entityType, DynamicObject dataEntity, List<AbstractFormPlugin> plugins) {
        this.entityType = entityType;
        this.dataEntity = dataEntity;
        this.plugins = plugins;
    }

    public DynamicObject getDataEntity() { return dataEntity; }
    public MainEntityType getEntityType() { return entityType; }
    public void setEntityType(MainEntityType type) { this.entityType = type; }

    /** A property that a type with properties does not have, and the data entity neither, is refused as on the host. */
    public Object getValue(String key) {
        Set<String> names = entityType == null ? Set.of() : entityType.getPropertyNames();
        if (!names.isEmpty() && !dataEntity.containsProperty(key) && names.stream().noneMatch(key::equalsIgnoreCase)) {
            throw new KDException(null, new ErrorCode("bos.propertyNotExists", "no property " + key));
        }
        return dataEntity.get(key);
    }

    public void putContextVariable(String key, Object value) { contextVariables.put(key, value); }
    public Object getContextVariable(String key) { return contextVariables.get(key); }
    public boolean isDataChanged() { return dataChanged; }
    public void setDataChanged(boolean changed) { this.dataChanged = changed; }

    /** Sets the value; when it changes, calls propertyChanged on the form's plug-ins, as the host does. */
    public void setValue(String key, Object value) {
        Object old = dataEntity.get(key);
        dataEntity.set(key, resolve(key, value));
        dataChanged = true;
        if (!Objects.equals(old, dataEntity.get(key))) {
            plugins.forEach(p -> p.propertyChanged(new PropertyChangedArgs(key)));
        }
    }

    /**
     * Unlike the host, where setting a value in an entry row also raises propertyChanged on the
     * form's plug-ins, this stub only writes the row and marks the data changed, so no plug-in
     * hears of it.
     */
    public void setValue(String key, Object value, int row) {
        DynamicObjectCollection entry = null;
        for (String name : dataEntity.getPropertyNames()) {
            if (dataEntity.get(name) instanceof DynamicObjectCollection c && c.size() > row
                    && (entry == null || c.get(row).containsProperty(key))) {
                entry = c;
            }
        }
        if (entry == null) {
            throw new IndexOutOfBoundsException("no entry row " + row + " for " + key);
        }
        entry.get(row).set(key, resolve(key, value));
        dataChanged = true;
    }

    /** A basedata property given an id holds the referenced row; a number set on a text property is held as text. */
    private Object resolve(String key, Object value) {
        if (value instanceof Number && entityType != null && entityType.isTextProperty(key)) {
            return value.toString();
        }
        String base = entityType == null ? null : entityType.getBaseEntity(key);
        if (base == null || value == null || value instanceof DynamicObject) {
            return value;
        }
        return BusinessDataServiceHelper.loadSingle(base, new QFilter[]{new QFilter("id", "=", value)});
    }

    public DynamicObjectCollection getEntryEntity(String entryKey) {
        if (dataEntity.get(entryKey) instanceof DynamicObjectCollection c) {
            return c;
        }
        DynamicObjectCollection c = new DynamicObjectCollection();
        dataEntity.set(entryKey, c);
        return c;
    }

    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        dataChanged = true;
    }

    /**
     * This stub only appends a bare row and marks the data changed, with no row event, whereas the
     * host notifies the form's plug-ins after a row is added.
     */
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection c = getEntryEntity(entryKey);
        c.add(new DynamicObject(entryKey));
        dataChanged = true;
        return c.size() - 1;
    }

    public DynamicObject getEntryRowEntity(String entryKey, int row) { return getEntryEntity(entryKey).get(row); }
}
