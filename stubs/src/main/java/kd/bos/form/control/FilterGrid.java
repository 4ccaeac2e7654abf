// Stand-in for the platform: a filter grid; its state holds the rows the user entered.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {
    private final FilterGridState filterGridState = new FilterGridState();
    private List<Map<String, Object>> filterColumns = new ArrayList<>();

    public FilterGrid(String key) {
        super(key);
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public void SetValue(FilterCondition condition) {
        filterGridState.filterCondition = condition;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }

    /** The columns already name their fields, so the entity changes nothing here. */
    public void setEntityNumber(String entityNumber) {
    }

    public static class FilterGridState {
        private FilterCondition filterCondition = new FilterCondition();

        public FilterCondition getFilterCondition() {
            return filterCondition;
        }
    }
}
