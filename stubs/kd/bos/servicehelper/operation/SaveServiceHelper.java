// Stand-in for the host platform (kd.bos): saves rows into the store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.MemoryStore;

public class SaveServiceHelper {
    private SaveServiceHelper() {
    }

    /** Stores copies; a row without id gets a new one (also on the given object); a stored id is replaced. */
    public static Object[] save(DynamicObject[] objs) {
        return MemoryStore.save(objs);
    }

    /** Writes the rows back by id. */
    public static void update(DynamicObject... objs) {
        MemoryStore.save(objs);
    }
}
