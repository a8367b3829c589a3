// Stand-in for the host platform (kd.bos): deletes rows from the store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MemoryStore;

public class DeleteServiceHelper {
    private DeleteServiceHelper() {
    }

    /** Removes the entity's rows matching the filters and returns how many. */
    public static int delete(String entity, QFilter[] filters) {
        return MemoryStore.delete(entity, filters);
    }
}
