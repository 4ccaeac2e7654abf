// Stand-in for the platform: evaluates a filter without a query.
package kd.bos.orm.query;

public interface QFilterEvaluator {
    boolean eval(QFilter filter);
}
