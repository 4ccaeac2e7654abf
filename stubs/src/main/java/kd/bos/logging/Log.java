// Stand-in for the platform: a logger writing to the console.
package kd.bos.logging;

public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String msg) {
        System.out.println("INFO " + name + " - " + msg);
    }

    public void error(Throwable e) {
        error(String.valueOf(e), e);
    }

    public void error(String msg, Throwable e) {
        System.err.println("ERROR " + name + " - " + msg + " " + e);
    }
}
