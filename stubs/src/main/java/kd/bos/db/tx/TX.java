// Stand-in for the platform: transactions; the in-memory store writes at once.
package kd.bos.db.tx;

public class TX {
    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
