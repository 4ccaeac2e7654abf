// Stand-in for the platform: writes a filter condition as an expression script.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.MainEntityType;

public class FilterBuilder {
    private final FilterCondition condition;

    public FilterBuilder(MainEntityType type, FilterCondition condition) {
        this.condition = condition;
    }

    /** One script: the rows joined by AND, text values quoted. */
    public String[] buildFilterScript() {
        List<String> parts = new ArrayList<>();
        for (SimpleFilterRow row : condition.getFilterRow()) {
            Object v = row.getValue();
            parts.add(row.getFieldName() + " " + row.getCompareType() + " "
                    + (v instanceof Number ? v : "'" + String.valueOf(v).replace("'", "''") + "'"));
        }
        return new String[] { String.join(" AND ", parts) };
    }
}
