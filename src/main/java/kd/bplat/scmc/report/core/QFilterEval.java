/*
 * Evaluates a single QFilter condition in memory against a map of property values instead of
 * querying the database. eval looks up the filter's property in the map, and getPrediction
 * dispatches on the comparison operator to helpers for equality, membership, ordering and
 * substring tests. Null values satisfy only the null checks. Any operator or value type the
 * helpers cannot handle raises a KDBizException.
 */
package kd.bplat.scmc.report.core;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.query.QFilterEvaluator;
import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class QFilterEval implements QFilterEvaluator {

    /**
     * Maps property name to value. A property missing from the map makes every condition on it
     * evaluate to false.
     */
    private Map<String, Object> defValMap;

    public QFilterEval(Map<String, Object> defValMap) {
        this.defValMap = defValMap;
    }

    @Override
    public boolean eval(QFilter fs) {
        // containsKey is used rather than a null check, so a key mapped to null still reaches the
        // is null and is not null cases.
        if (defValMap.containsKey(fs.getProperty())) {
            return getPrediction(fs, defValMap.get(fs.getProperty()));
        }
        return false;
    }

    private boolean getPrediction(QFilter fs, Object val) {
        switch (fs.getCP()) {
        case "is not null":
            return val != null;
        case "is null":
            return val == null;
        default:
            // For every other operator a null value cannot be compared, so it raises an exception
            // instead of returning false.
            if (val == null) {
                throwNotSupportException(fs, val);
            }
            break;
        }
        switch (fs.getCP()) {
        case "=":
            return isEquals(fs, val);
        case "!=":
        case "<>":
            return !isEquals(fs, val);
        case "in":
            return isIn(fs, val);
        case "not in":
            return !isIn(fs, val);
        case ">=":
            // Greater-or-equal and greater are derived as the negations of less-than and
            // less-or-equal. For example, value 5 against 5 gives isLessThan false, so >= is true,
            // and gives isLessEquals true, so > is false.
            return !isLessThan(fs, val);
        case ">":
            return !isLessEquals(fs, val);
        case "<=":
            return isLessEquals(fs, val);
        case "<":
            return isLessThan(fs, val);
        case "like":
            return isLike(fs, val);
        case "not like":
            return !isLike(fs, val);
        case "exists":
            return isExists(fs, val);
        case "not exists":
            return isNotExists(fs, val);
        case "ftlike":
            return isFtlike(fs, val);
        case "match":
            return isMatch(fs, val);
        default:
            return throwNotSupportException(fs, val);
        }
    }

    private boolean isLike(QFilter fs, Object val) {
        if (!(val instanceof String)) {
            return throwNotSupportException(fs, val);
        }
        // Matches when the filter value occurs anywhere in the string, with no wildcard handling.
        // For example, value "ABC-01" with filter value "C-0" matches.
        return ((String) val).contains(fs.getValue().toString());
    }

    private boolean isLessThan(QFilter fs, Object val) {
        if (val instanceof Date) {
            return ((Date) val).getTime() < ((Date) fs.getValue()).getTime();
        } else if (val instanceof Number) {
            // Numbers are compared as BigDecimal built from their string forms, so 1 and 1.00, or
            // an Integer and a Long with the same value, compare as equal.
            return new BigDecimal(val.toString()).compareTo(new BigDecimal(fs.getValue().toString())) < 0;
        } else {
            return throwNotSupportException(fs, val);
        }
    }

    private boolean isLessEquals(QFilter fs, Object val) {
        if (val instanceof Date) {
            return ((Date) val).getTime() <= ((Date) fs.getValue()).getTime();
        } else if (val instanceof Number) {
            return new BigDecimal(val.toString()).compareTo(new BigDecimal(fs.getValue().toString())) <= 0;
        } else {
            return throwNotSupportException(fs, val);
        }
    }

    /**
     * Declared to return boolean so callers can write return throwNotSupportException(...), but it
     * never returns normally.
     */
    private boolean throwNotSupportException(QFilter fs, Object val) {
        throw new KDBizException(" QFilter prediction is not supported: QFilter.cp=" + fs + ",val=" + val + ". ");
    }

    private boolean isMatch(QFilter fs, Object val) {
        return throwNotSupportException(fs, val);
    }

    private boolean isFtlike(QFilter fs, Object val) {
        return throwNotSupportException(fs, val);
    }

    private boolean isExists(QFilter fs, Object val) {
        throwNotSupportException(fs, val);
        return true;
    }

    private boolean isNotExists(QFilter fs, Object val) {
        throwNotSupportException(fs, val);
        return true;
    }

    private boolean isIn(QFilter fs, Object val) {
        Object vals = fs.getValue();
        // The filter value may be an object array or any Iterable. Each element is compared with
        // the same type rules as =, and any other value type is rejected.
        if (vals.getClass().isArray()) {
            Object[] arr = (Object[]) vals;
            for (Object obj : arr) {
                if (isEquals(fs, val, obj)) {
                    return true;
                }
            }
            return false;
        } else if (vals instanceof Iterable) {
            for (Object obj : (Iterable) vals) {
                if (isEquals(fs, val, obj)) {
                    return true;
                }
            }
            return false;
        }
        return throwNotSupportException(fs, val);
    }

    private boolean isEquals(QFilter fs, Object srcObj, Object target) {
        if (srcObj instanceof Date) {
            // The target is cast to Date, so a date value compared with a non-date filter value
            // fails with ClassCastException.
            return ((Date) srcObj).getTime() == ((Date) target).getTime();
        } else if (srcObj instanceof Number) {
            String numVal = target.toString();
            // For example, a numeric value 0 compared with target "EMPTY" is treated as target "0"
            // and counts as equal.
            if ("EMPTY".equals(numVal)) {
                // 兼容动态表单空值符
                numVal = "0";
            }
            return new BigDecimal(srcObj.toString()).compareTo(new BigDecimal(numVal)) == 0;
        } else if (srcObj instanceof String) {
            return srcObj.equals(target);
        } else {
            return throwNotSupportException(fs, srcObj);
        }
    }

    private boolean isEquals(QFilter fs, Object val) {
        return isEquals(fs, val, fs.getValue());
    }
}
