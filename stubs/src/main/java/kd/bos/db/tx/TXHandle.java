// Stand-in for the platform: an open transaction; closing it ends it.
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    @Override
    public void close() {
    }
}
