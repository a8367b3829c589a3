// Stand-in for the host platform (kd.bos): a query condition on a property, with AND/OR nests.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

/**
 * Conditions are checked in memory against rows, one at a time, where the platform's QFilter is
 * turned into a query by its data layer.
 */
public class QFilter {
    private static final Set<String> OPS = Set.of("=", "!=", "<>", ">", ">=", "<", "<=", "in", "like");
    private static final Pattern TERM = Pattern.compile(
            "\\s*([\\w.]+)\\s*(>=|<=|<>|!=|=|>|<|like\\b|in\\b)\\s*(.+?)\\s*", Pattern.CASE_INSENSITIVE);

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilterNest> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        // Only the nine operators in OPS are accepted, so an operator such as "not in" or "is
        // null", which the platform accepts, throws here.
        if (!OPS.contains(cp.trim().toLowerCase(Locale.ROOT))) {
            throw new IllegalArgumentException("Unsupported compare operator: " + cp);
        }
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    /** Parses {@code property op ?|literal} terms joined by {@code and}; each {@code ?} takes the next parameter. */
    public static QFilter of(String expr, Object... params) {
        QFilter first = null;
        int next = 0;
        for (String term : expr.trim().split("(?i)\\s+and\\s+")) {
            Matcher m = TERM.matcher(term);
            if (!m.matches()) {
                throw new IllegalArgumentException("Cannot parse filter: " + expr);
            }
            String rhs = m.group(3);
            Object v;
            if (rhs.equals("?")) {
                v = params == null || next >= params.length ? null : params[next];
                next++;
            } else if (rhs.length() > 1 && rhs.startsWith("'") && rhs.endsWith("'")) {
                v = rhs.substring(1, rhs.length() - 1);
            } else {
                BigDecimal n = number(rhs);
                v = n == null ? rhs : n.scale() <= 0 ? (Object) n.longValue() : n;
            }
            QFilter f = new QFilter(m.group(1), m.group(2), v);
            if (first == null) {
                first = f;
            } else {
                first.and(f);
            }
        }
        return first;
    }

    public QFilter and(QFilter filter) {
        nests.add(new QFilterNest("AND", filter));
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new QFilterNest("OR", filter));
        return this;
    }

    /** A copy of the nests, in the order they were added. */
    public List<QFilterNest> getNests(boolean recursive) {
        return new ArrayList<>(nests);
    }

    public void clearNests() {
        nests.clear();
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether the row matches this condition and its nests, taken left to right. */
    public boolean test(DynamicObject row) {
        boolean r = row != null && matches(row.get(property));
        for (QFilterNest n : nests) {
            r = n.op.equals("AND") ? r && n.filter.test(row) : r || n.filter.test(row);
        }
        return r;
    }

    private boolean matches(Object actual) {
        String op = cp.trim().toLowerCase(Locale.ROOT);
        switch (op) {
            case "=":
                return equal(actual, value);
            case "!=":
            case "<>":
                return !equal(actual, value);
            case "in":
                if (value instanceof Collection<?> c) {
                    return c.stream().anyMatch(v -> equal(actual, v));
                }
                if (value != null && value.getClass().isArray()) {
                    for (int i = 0; i < Array.getLength(value); i++) {
                        if (equal(actual, Array.get(value, i))) {
                            return true;
                        }
                    }
                    return false;
                }
                return equal(actual, value);
            case "like":
                Object a = norm(actual);
                return a != null && value != null && a.toString().matches(
                        ("\\Q" + value + "\\E").replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q"));
            default:
                Integer c = compare(actual, value);
                if (c == null) {
                    return false;
                }
                return switch (op) {
                    case ">" -> c > 0;
                    case ">=" -> c >= 0;
                    case "<" -> c < 0;
                    default -> c <= 0;
                };
        }
    }

    private static boolean equal(Object a, Object b) {
        if (norm(a) == null || norm(b) == null) {
            return norm(a) == norm(b);
        }
        Integer c = compare(a, b);
        return c != null && c == 0;
    }

    /** Compares numbers with numeric strings, dates with LocalDate/LocalDateTime/date strings, rows by id; null if not comparable. */
    private static Integer compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return null;
        }
        if (a instanceof Date || a instanceof Temporal || b instanceof Date || b instanceof Temporal) {
            Date x = date(a);
            Date y = date(b);
            return x == null || y == null ? null : Long.compare(x.getTime(), y.getTime());
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return Boolean.compare(bool(a), bool(b));
        }
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = number(a.toString());
            BigDecimal y = number(b.toString());
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        return a.toString().compareTo(b.toString());
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject d) {
            return d.get("id");
        }
        return v instanceof LocaleString l ? l.getLocaleValue_zh_CN() : v;
    }

    private static BigDecimal number(String s) {
        try {
            return new BigDecimal(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean bool(Object v) {
        String s = v.toString().trim();
        BigDecimal n = number(s);
        return s.equalsIgnoreCase("true") || n != null && n.signum() != 0;
    }

    private static Date date(Object v) {
        DynamicObject holder = new DynamicObject(null);
        holder.set("v", v);
        return holder.getDate("v");
    }

    /** A nested condition with the operator (AND or OR) joining it to its owner. */
    public static class QFilterNest {
        private final String op;
        private final QFilter filter;

        private QFilterNest(String op, QFilter filter) {
            this.op = op;
            this.filter = filter;
        }

        public String getOp() {
            return op;
        }

        public QFilter getFilter() {
            return filter;
        }
    }
}
