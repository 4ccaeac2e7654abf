// Stand-in for the platform: the total of one report column in the totals row.
package kd.bos.report.events;

public class SummaryEvent {
    private final String columnName;
    private Object formatSummaryValue;

    public SummaryEvent(String columnName, Object defaultValue) {
        this.columnName = columnName;
        this.formatSummaryValue = defaultValue;
    }

    public String getColumnName() {
        return columnName;
    }

    public Object getFormatSummaryValue() {
        return formatSummaryValue;
    }

    public void setFormatSummaryValue(Object formatSummaryValue) {
        this.formatSummaryValue = formatSummaryValue;
    }
}
