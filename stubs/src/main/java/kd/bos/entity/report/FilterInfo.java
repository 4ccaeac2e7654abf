// Stand-in for the platform: a report query's filter: the form's values, the common filter's rows
// and the funnel (head) filters.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class FilterInfo {
    private final Map<String, Object> values = new HashMap<>();
    private final List<QFilter> commFilter = new ArrayList<>();
    private final List<QFilter> headFilters = new ArrayList<>();

    public Map<String, Object> getValues() {
        return values;
    }

    public List<QFilter> getCommFilter() {
        return commFilter;
    }

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }
}
