// Stand-in for the platform: told when an AlgoX job ends.
package kd.bos.algox;

public interface AlgoXCallBack {
    void onFinished();

    void onFailed(Exception e);
}
