// Stand-in for the host platform (kd.bos): loads and creates business data rows (copies from the store).
package kd.bos.servicehelper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** The select lists only add their {@code x as y} aliases: every load returns whole rows. */
public class BusinessDataServiceHelper {
    private BusinessDataServiceHelper() {
    }

    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(entity);
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    /** The first matching row, or null. */
    public static DynamicObject loadSingle(String entity, String selectProps, QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.load(entity, selectProps, filters, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static DynamicObject loadSingleFromCache(String entity, String selectProps, QFilter[] filters) {
        return loadSingle(entity, selectProps, filters);
    }

    /** Matching rows by id, in order. */
    public static Map<Object, DynamicObject> loadFromCache(String entity, String selectProps, QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> out = new LinkedHashMap<>();
        MemoryStore.load(entity, selectProps, filters, orderBy).forEach(r -> out.put(r.get("id"), r));
        return out;
    }

    /** Page {@code pageIndex} (from 0) of {@code pageSize} rows; all rows when pageSize is not positive. */
    public static DynamicObject[] load(String entity, String selectProps, QFilter[] filters, String orderBy,
                                       int pageIndex, int pageSize) {
        List<DynamicObject> rows = MemoryStore.load(entity, selectProps, filters, orderBy);
        if (pageSize > 0) {
            int from = (int) Math.min(rows.size(), Math.max(0L, (long) pageIndex * pageSize));
            rows = rows.subList(from, Math.min(rows.size(), from + pageSize));
        }
        return rows.toArray(new DynamicObject[0]);
    }
}
