// Stand-in for the platform's database behind the service helpers: records kept in memory per
// entity; saving and loading both copy.
package kd.bos.orm;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class MemStore {
    private static final Map<String, Map<String, DynamicObject>> TABLES = new LinkedHashMap<>();

    private static Map<String, DynamicObject> table(String entity) {
        return TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
    }

    /** Inserts (a new id when it has none) or replaces. */
    public static synchronized void save(DynamicObject obj) {
        if (obj.getPkValue() == null) {
            obj.set("id", DB.genGlobalLongId());
        }
        table(obj.getDataEntityType().getName()).put(String.valueOf(obj.getPkValue()), obj.copy());
    }

    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            if (QFilter.matches(filters, p -> resolve(obj, null, null, p))) {
                found.add(obj.copy());
            }
        }
        return found;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> gone = load(entity, filters);
        for (DynamicObject obj : gone) {
            table(entity).remove(String.valueOf(obj.getPkValue()));
        }
        return gone.size();
    }

    /**
     * Rows of the selected fields: "path" or "path alias", where a path goes through references
     * and one entry (a row per entry row); 'text', numbers and null are constants.
     */
    public static synchronized DataSet query(String entity, String selectFields, QFilter[] filters, int top) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        String[] sels = selectFields.split(",(?=(?:[^']*'[^']*')*[^']*$)");
        String[] names = new String[sels.length];
        String[] paths = new String[sels.length];
        List<String> used = new ArrayList<>();
        for (int i = 0; i < sels.length; i++) {
            String s = sels[i].trim();
            int cut = s.startsWith("'") ? s.lastIndexOf('\'') + 1 : s.indexOf(' ');
            paths[i] = cut <= 0 ? s : s.substring(0, cut);
            names[i] = cut <= 0 ? s : s.substring(cut).trim().replaceFirst("^(?i)as\\s+", "");
            used.add(paths[i]);
        }
        for (QFilter f : filters == null ? new QFilter[0] : filters) {
            used.add(f.getProperty());
        }
        String entryKey = null;
        for (String p : used) {
            if (type.getEntries().containsKey(p.split("\\.")[0])) {
                entryKey = p.split("\\.")[0];
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (DynamicObject obj : table(entity).values()) {
            List<DynamicObject> entryRows = entryKey == null ? Collections.singletonList(null)
                    : obj.getDynamicObjectCollection(entryKey);
            for (DynamicObject entryRow : entryRows) {
                String key = entryKey;
                Function<String, Object> values = p -> resolve(obj, key, entryRow, p);
                if ((top <= 0 || rows.size() < top) && QFilter.matches(filters, values)) {
                    Object[] row = new Object[paths.length];
                    for (int i = 0; i < paths.length; i++) {
                        row[i] = constant(paths[i], values);
                    }
                    rows.add(row);
                }
            }
        }
        return new DataSet(names, rows);
    }

    private static Object constant(String path, Function<String, Object> values) {
        if (path.startsWith("'")) {
            return path.substring(1, path.length() - 1).replace("''", "'");
        }
        if ("null".equalsIgnoreCase(path)) {
            return null;
        }
        return path.matches("-?\\d+(\\.\\d+)?") ? new BigDecimal(path) : values.apply(path);
    }

    private static Object resolve(DynamicObject obj, String entryKey, DynamicObject entryRow, String path) {
        Object v = obj;
        for (String seg : path.split("\\.")) {
            v = seg.equals(entryKey) ? entryRow : v instanceof DynamicObject ? ((DynamicObject) v).get(seg) : null;
        }
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }
}
