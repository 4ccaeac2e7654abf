// Stand-in for the platform: queries on the in-memory store.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.orm.MemStore;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static boolean exists(String entity, QFilter[] filters) {
        return !MemStore.load(entity, filters).isEmpty();
    }

    /** Rows in stored order (orderBy is not applied); at most top rows when top is positive. */
    public static DataSet queryDataSet(String algoKey, String entity, String selectFields, QFilter[] filters,
            String orderBy, int top) {
        return MemStore.query(entity, selectFields, filters, top);
    }
}
