// Stand-in for the platform: an AlgoX job session (only named by the module).
package kd.bos.algox;

public interface JobSession {
}
