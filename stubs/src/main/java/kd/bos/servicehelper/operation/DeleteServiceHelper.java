// Stand-in for the platform: deletes records of the in-memory store.
package kd.bos.servicehelper.operation;

import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {
    public static int delete(String entity, QFilter[] filters) {
        return MemStore.delete(entity, filters);
    }
}
