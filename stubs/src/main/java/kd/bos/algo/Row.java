// Stand-in for the platform: one row of a DataSet.
package kd.bos.algo;

import java.math.BigDecimal;

public class Row {
    private final String[] names;
    private final Object[] values;

    Row(String[] names, Object[] values) {
        this.names = names;
        this.values = values;
    }

    Object[] values() {
        return values;
    }

    public Object get(String name) {
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        throw new IllegalArgumentException("No field " + name);
    }

    public String getString(String name) {
        Object v = get(name);
        return v == null ? null : v.toString();
    }

    public Long getLong(String name) {
        Object v = get(name);
        return v == null ? null : Long.valueOf(v.toString());
    }

    public BigDecimal getBigDecimal(String name) {
        Object v = get(name);
        return v == null ? null : new BigDecimal(v.toString());
    }
}
