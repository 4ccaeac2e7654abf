// Stand-in for the platform: read/write routing scope; one database here, so it only closes.
package kd.bos.db.splittingread;

public class RWContext implements AutoCloseable {
    public RWContext createWriteFirst() {
        return this;
    }

    @Override
    public void close() {
    }
}
