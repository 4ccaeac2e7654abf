// Stand-in for the platform: a filter "property operator value", joined with and(); it matches
// values for the operators below (references compare by their id, booleans as "1"/"0").
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] { this };
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /** Whether the values, read by property path, pass every filter. */
    public static boolean matches(QFilter[] filters, Function<String, Object> values) {
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            if (f != null && !f.match(values)) {
                return false;
            }
        }
        return true;
    }

    public boolean match(Function<String, Object> values) {
        return test(values.apply(property)) && matches(nests.toArray(new QFilter[0]), values);
    }

    private boolean test(Object v) {
        boolean blank = v == null || "".equals(v);
        switch (cp.toLowerCase()) {
            case "is null":
                return blank;
            case "is not null":
                return !blank;
            case "=":
                return v != null && compare(v, value) == 0;
            case "!=":
            case "<>":
                return v == null || compare(v, value) != 0;
            case ">":
                return v != null && compare(v, value) > 0;
            case ">=":
                return v != null && compare(v, value) >= 0;
            case "<":
                return v != null && compare(v, value) < 0;
            case "<=":
                return v != null && compare(v, value) <= 0;
            case "in":
                return v != null && in(v);
            case "not in":
                return v == null || !in(v);
            case "like":
                // Only `%` acts as a wildcard here, and `_` stays a literal character; in SQL
                // `LIKE`, which the platform's filters become, `_` matches any single character.
                return v != null && v.toString().matches("\\Q" + value.toString().replace("%", "\\E.*\\Q") + "\\E");
            default:
                throw new KDException("Unsupported operator: " + cp);
        }
    }

    private boolean in(Object v) {
        Collection<?> vals = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
        for (Object o : vals) {
            if (compare(v, o) == 0) {
                return true;
            }
        }
        return false;
    }

    private static int compare(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a instanceof BigDecimal || b instanceof BigDecimal) {
            try {
                return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
            } catch (NumberFormatException e) {
                // compared as text below
            }
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            v = ((DynamicObject) v).getPkValue();
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? "1" : "0";
        }
        if (v instanceof Date) {
            return BigDecimal.valueOf(((Date) v).getTime());
        }
        return v instanceof Number ? new BigDecimal(v.toString()) : v;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value + (nests.isEmpty() ? "" : " and " + nests);
    }
}
