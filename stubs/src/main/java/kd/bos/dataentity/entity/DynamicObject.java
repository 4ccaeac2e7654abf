// Stand-in for the platform: a record holding its values by key; references are records,
// entries are DynamicObjectCollection, the primary key is "id".
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class DynamicObject {
    private final MainEntityType type;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** A new record of the type with its defaults: false, 0, empty entries. */
    public DynamicObject(MainEntityType type) {
        this.type = type;
        if (type != null) {
            for (IDataEntityProperty p : type.getFields().values()) {
                Class<?> c = p.getPropertyType();
                values.put(p.getName(), c == Boolean.class ? Boolean.FALSE
                        : c == Long.class ? (Object) 0L : c == BigDecimal.class ? BigDecimal.ZERO : null);
            }
            for (MainEntityType entry : type.getEntries().values()) {
                values.put(entry.getName(), new DynamicObjectCollection(entry));
            }
        }
    }

    public MainEntityType getDataEntityType() {
        return type;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object getPkValue() {
        return values.get("id");
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v == null ? null : v.toString();
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v == null ? 0 : v instanceof Number ? ((Number) v).intValue() : Integer.parseInt(v.toString());
    }

    public boolean getBoolean(String key) {
        Object v = values.get(key);
        return v instanceof Boolean ? (Boolean) v : "1".equals(v) || "true".equals(v);
    }

    public DynamicObject getDynamicObject(String key) {
        return (DynamicObject) values.get(key);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String key) {
        DynamicObjectCollection rows = (DynamicObjectCollection) values.get(key);
        if (rows == null) {
            rows = new DynamicObjectCollection(type == null ? null : type.getEntries().get(key));
            values.put(key, rows);
        }
        return rows;
    }

    /** A deep copy: the store hands out and keeps copies. */
    public DynamicObject copy() {
        DynamicObject c = new DynamicObject(type);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            if (v instanceof DynamicObject) {
                v = ((DynamicObject) v).copy();
            } else if (v instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) v).getRowType());
                for (DynamicObject row : (DynamicObjectCollection) v) {
                    rows.add(row.copy());
                }
                v = rows;
            }
            c.values.put(e.getKey(), v);
        }
        return c;
    }
}
