// Stand-in for the platform: creates and loads records of the in-memory store.
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entity) {
        return new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        List<DynamicObject> found = MemStore.load(entity, new QFilter("id", "=", pk).toArray());
        return found.isEmpty() ? null : found.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entity) {
        return loadSingle(pk, entity);
    }

    /** Whole records are loaded; the selected properties are a subset of them. */
    public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
        return MemStore.load(entity, filters).toArray(new DynamicObject[0]);
    }
}
