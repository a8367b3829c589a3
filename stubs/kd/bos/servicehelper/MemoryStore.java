// Stand-in for the host platform (kd.bos): the one in-memory data store of the process (rows by entity, by id).
package kd.bos.servicehelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/** Rows in the store are never handed out or changed in place: saves store copies, reads return copies. */
public final class MemoryStore {
    private static Map<String, Map<Long, DynamicObject>> rows = new HashMap<>();

    private MemoryStore() {
    }

    public static synchronized void clear() {
        rows = new HashMap<>();
    }

    /** Stores copies; a row without id (null or 0) gets a new one, also on the given object. Returns the given rows. */
    public static synchronized Object[] save(DynamicObject[] objs) {
        for (DynamicObject o : objs) {
            if (o != null) {
                long id = o.getLong("id") == 0 ? ID.genLongId() : o.getLong("id");
                o.set("id", id);
                rows.computeIfAbsent(key(o.getEntityName()), k -> new LinkedHashMap<>()).put(id, o.copy());
            }
        }
        return Arrays.copyOf(objs, objs.length, Object[].class);
    }

    /** Removes the entity's rows that match the filters and returns their count. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<Long, DynamicObject> table = table(entity);
        int before = table.size();
        table.values().removeIf(r -> matches(r, filters));
        return before - table.size();
    }

    /** An opaque picture of the whole store, for {@link #restore}. */
    public static synchronized Object snapshot() {
        return copyOf(rows);
    }

    @SuppressWarnings("unchecked")
    public static synchronized void restore(Object snapshot) {
        rows = copyOf((Map<String, Map<Long, DynamicObject>>) snapshot);
    }

    private static Map<String, Map<Long, DynamicObject>> copyOf(Map<String, Map<Long, DynamicObject>> m) {
        Map<String, Map<Long, DynamicObject>> c = new HashMap<>();
        m.forEach((k, v) -> c.put(k, new LinkedHashMap<>(v)));
        return c;
    }

    /** Copies of the entity's rows matching all non-null filters (a null array matches all), in store order. */
    static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
        List<DynamicObject> out = new ArrayList<>();
        for (DynamicObject r : table(entity).values()) {
            if (matches(r, filters)) {
                out.add(r.copy());
            }
        }
        return out;
    }

    /** Whole-row copies with the select list's aliases added, sorted by {@code field asc|desc[, ...]} (nulls first on asc). */
    static List<DynamicObject> load(String entity, String select, QFilter[] filters, String orderBy) {
        List<DynamicObject> list = find(entity, filters);
        List<String[]> items = items(select);
        for (DynamicObject r : list) {
            for (String[] item : items) {
                if (item[1] != null) {
                    r.set(item[1], r.get(item[0]));
                }
            }
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBy == null || orderBy.isBlank() ? new String[0] : orderBy.trim().split("\\s*,\\s*")) {
            String[] w = part.split("\\s+");
            Comparator<DynamicObject> c = (a, b) -> compare(a.get(w[0]), b.get(w[0]));
            c = w.length > 1 && w[1].equalsIgnoreCase("desc") ? c.reversed() : c;
            order = order == null ? c : order.thenComparing(c);
        }
        if (order != null) {
            list.sort(order);
        }
        return list;
    }

    /** The select list as {path, alias or null}; empty for null, "" or "*". */
    static List<String[]> items(String select) {
        List<String[]> out = new ArrayList<>();
        if (select != null && !select.isBlank() && !select.trim().equals("*")) {
            for (String s : select.split(",")) {
                String[] pa = s.trim().split("(?i)\\s+as\\s+");
                out.add(new String[]{pa[0].trim(), pa.length > 1 ? pa[1].trim() : null});
            }
        }
        return out;
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(f -> f == null || f.test(row));
    }

    private static String key(String entity) {
        return entity.toLowerCase(Locale.ROOT);
    }

    /** The entity's stored rows by id (an empty map when it has none). */
    private static Map<Long, DynamicObject> table(String entity) {
        return rows.getOrDefault(key(entity), new HashMap<>());
    }

    @SuppressWarnings("unchecked")
    private static int compare(Object a, Object b) {
        a = a instanceof DynamicObject d ? d.get("id") : a;
        b = b instanceof DynamicObject d ? d.get("id") : b;
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Date x && b instanceof Date y) {
            return Long.compare(x.getTime(), y.getTime());
        }
        return a instanceof Comparable && a.getClass() == b.getClass()
                ? ((Comparable<Object>) a).compareTo(b) : a.toString().compareTo(b.toString());
    }
}
