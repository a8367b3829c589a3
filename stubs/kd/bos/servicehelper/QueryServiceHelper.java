// Stand-in for the host platform (kd.bos): queries rows of an entity, keeping only the selected properties.
package kd.bos.servicehelper;

import java.util.List;
import java.util.Locale;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    private QueryServiceHelper() {
    }

    /**
     * Rows with only the selected keys (a dotted path stays a literal key, {@code x as y} gives key y); whole rows for
     * "*", null or ""; a select list with {@code count(...) as n} gives one row holding the count under n.
     */
    public static DynamicObjectCollection query(String entity, String selectProps, QFilter[] filters) {
        List<DynamicObject> rows = MemoryStore.find(entity, filters);
        List<String[]> items = MemoryStore.items(selectProps);
        DynamicObjectCollection out = new DynamicObjectCollection();
        if (items.stream().anyMatch(i -> i[0].toLowerCase(Locale.ROOT).startsWith("count("))) {
            DynamicObject r = new DynamicObject(entity);
            items.forEach(i -> r.set(i[1] == null ? i[0] : i[1], rows.size()));
            out.add(r);
            return out;
        }
        for (DynamicObject row : rows) {
            DynamicObject r = items.isEmpty() ? row : new DynamicObject(entity);
            items.forEach(i -> r.set(i[1] == null ? i[0] : i[1], row.get(i[0])));
            out.add(r);
        }
        return out;
    }
}
