// Stand-in for the host platform (kd.bos): operations on the entry (row list) properties of a model.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public interface IEntryOperate {
    void deleteEntryData(String entryKey);

    /** Appends a row and returns its index. */
    int createNewEntryRow(String entryKey);

    DynamicObjectCollection getEntryEntity(String entryKey);

    DynamicObject getEntryRowEntity(String entryKey, int row);
}
