// Stand-in for the platform: a data set held in memory; it can be read more than once.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, AutoCloseable {
    private final String[] names;
    private final List<Row> rows = new ArrayList<>();

    public DataSet(String[] names, List<Object[]> values) {
        this.names = names;
        for (Object[] v : values) {
            rows.add(new Row(names, v));
        }
    }

    private DataSet(String[] names, List<Row> rows, int top) {
        this.names = names;
        this.rows.addAll(rows.subList(0, Math.min(top, rows.size())));
    }

    public String[] getFieldNames() {
        return names.clone();
    }

    /** This set's rows followed by the other's, under this set's field names. */
    public DataSet union(DataSet other) {
        DataSet all = new DataSet(names, rows, rows.size());
        for (Row r : other) {
            all.rows.add(new Row(names, r.values()));
        }
        return all;
    }

    public DataSet top(int count) {
        return new DataSet(names, rows, count);
    }

    @Override
    public Iterator<Row> iterator() {
        return rows.iterator();
    }

    @Override
    public void close() {
    }
}
