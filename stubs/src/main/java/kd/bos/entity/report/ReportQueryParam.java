// Stand-in for the platform: the parameter of a report query.
package kd.bos.entity.report;

import java.util.HashMap;
import java.util.Map;

public class ReportQueryParam {
    private final Map<String, Object> customParam = new HashMap<>();
    private final FilterInfo filter = new FilterInfo();

    public Map<String, Object> getCustomParam() {
        return customParam;
    }

    public FilterInfo getFilter() {
        return filter;
    }
}
