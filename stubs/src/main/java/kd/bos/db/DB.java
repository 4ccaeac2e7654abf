// Stand-in for the platform: global ids, and given SQL run on an in-memory H2 database per route
// (the "scm" route holds the platform's t_im_invdbparam table).
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.algo.DataSet;
import kd.bos.db.splittingread.RWContext;
import kd.bos.exception.KDException;

/**
 * Unlike the platform, which queries each route's configured database, this stub runs SQL on an
 * in-memory H2 database per route key, kept until the JVM exits; ids just count up from 100001
 * within this JVM.
 */
public class DB {
    private static final AtomicLong IDS = new AtomicLong(100000L);

    public static long genGlobalLongId() {
        return IDS.incrementAndGet();
    }

    public static RWContext rw() {
        return new RWContext();
    }

    public static DataSet queryDataSet(String algoKey, DBRoute route, String sql) {
        try (Connection conn = connect(route); PreparedStatement ps = conn.prepareStatement(sql)) {
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                String[] names = new String[md.getColumnCount()];
                for (int i = 0; i < names.length; i++) {
                    names[i] = md.getColumnLabel(i + 1).toLowerCase();
                }
                List<Object[]> rows = new ArrayList<>();
                while (rs.next()) {
                    Object[] row = new Object[names.length];
                    for (int i = 0; i < names.length; i++) {
                        row[i] = rs.getObject(i + 1);
                    }
                    rows.add(row);
                }
                return new DataSet(names, rows);
            }
        } catch (SQLException e) {
            throw new KDException(algoKey + ": " + e.getMessage());
        }
    }

    private static Connection connect(DBRoute route) throws SQLException {
        Connection conn = DriverManager.getConnection("jdbc:h2:mem:" + route.getRouteKey() + ";DB_CLOSE_DELAY=-1");
        if ("scm".equals(route.getRouteKey())) {
            conn.createStatement().execute(
                    "create table if not exists t_im_invdbparam (fkey varchar(100), fvalue varchar(255))");
        }
        return conn;
    }
}
