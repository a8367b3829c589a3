// Stand-in for the host platform (kd.bos): a data row of an entity, with case-insensitive properties.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class DynamicObject {
    private final String entityName;
    /** Values under the first spelling a property was set with; {@code names} maps lower case to that spelling. */
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Map<String, String> names = new HashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** A literal property first, else a dotted path through referenced rows and locale keys of a LocaleString. */
    public Object get(String path) {
        String key = names.get(path.toLowerCase(Locale.ROOT));
        if (key != null) {
            return values.get(key);
        }
        int dot = path.indexOf('.');
        if (dot < 0) {
            return null;
        }
        Object head = get(path.substring(0, dot));
        String rest = path.substring(dot + 1);
        if (head instanceof DynamicObject d) {
            return d.get(rest);
        }
        if (head instanceof LocaleString l) {
            return rest.equalsIgnoreCase("zh_CN") ? l.getLocaleValue_zh_CN()
                    : rest.toLowerCase(Locale.ROOT).startsWith("en") ? l.getLocaleValue_en() : null;
        }
        return null;
    }

    public void set(String name, Object value) {
        values.put(names.computeIfAbsent(name.toLowerCase(Locale.ROOT), k -> name), value);
    }

    public boolean containsProperty(String name) {
        return names.containsKey(name.toLowerCase(Locale.ROOT));
    }

    public Set<String> getPropertyNames() {
        return new LinkedHashSet<>(values.keySet());
    }

    public String getString(String path) {
        Object v = get(path);
        if (v instanceof LocaleString l) {
            return l.getLocaleValue_zh_CN();
        }
        if (v instanceof DynamicObject d) {
            return Objects.toString(d.get("id"), null);
        }
        if (v instanceof Date d) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        }
        return v == null ? null : String.valueOf(v);
    }

    public int getInt(String path) {
        return (int) getLong(path);
    }

    public long getLong(String path) {
        Object v = get(path);
        if (v instanceof DynamicObject d) {
            v = d.get("id");
        }
        if (v instanceof Number n) {
            return n.longValue();
        }
        if (v instanceof Boolean b) {
            return b ? 1 : 0;
        }
        return v == null || v.toString().isBlank() ? 0 : new BigDecimal(v.toString().trim()).longValue();
    }

    public boolean getBoolean(String path) {
        Object v = get(path);
        if (v instanceof Boolean b) {
            return b;
        }
        if (v instanceof Number n) {
            return n.doubleValue() != 0;
        }
        String s = v == null ? "" : v.toString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }

    /** Accepts Date, LocalDate (start of day), LocalDateTime and date strings ({@code yyyy-MM-dd[ HH:mm[:ss]]}). */
    public Date getDate(String path) {
        Object v = get(path);
        ZoneId zone = ZoneId.systemDefault();
        if (v instanceof String s && !s.isBlank()) {
            try {
                s = s.trim();
                v = s.length() <= 10 ? LocalDate.parse(s) : LocalDateTime.parse(s.replace(' ', 'T'));
            } catch (DateTimeParseException e) {
                return null;
            }
        }
        if (v instanceof LocalDate d) {
            return Date.from(d.atStartOfDay(zone).toInstant());
        }
        if (v instanceof LocalDateTime d) {
            return Date.from(d.atZone(zone).toInstant());
        }
        return v instanceof Date d ? d : null;
    }

    /** Deep copy: nested rows, collections, locale strings and dates are copied too. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(entityName);
        values.forEach((k, v) -> c.set(k, copyValue(v)));
        return c;
    }

    private static Object copyValue(Object v) {
        if (v instanceof DynamicObject d) {
            return d.copy();
        }
        if (v instanceof DynamicObjectCollection col) {
            DynamicObjectCollection c = new DynamicObjectCollection();
            col.forEach(d -> c.add(d == null ? null : d.copy()));
            return c;
        }
        if (v instanceof LocaleString l) {
            LocaleString c = new LocaleString(l.getLocaleValue_zh_CN());
            c.setLocaleValue_en(l.getLocaleValue_en());
            return c;
        }
        return v instanceof Date d ? d.clone() : v;
    }
}
