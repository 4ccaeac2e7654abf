// Stand-in for the platform: the report list; it shows the rows and the totals row of the last query.
package kd.bos.report;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.form.control.Control;
import kd.bos.report.events.SummaryEvent;

public class ReportList extends Control {
    private boolean asynQuery;
    private DataSet data;
    private List<SummaryEvent> summary;

    public ReportList(String key) {
        super(key);
    }

    public boolean isAsynQuery() {
        return asynQuery;
    }

    public void setAsynQuery(boolean asynQuery) {
        this.asynQuery = asynQuery;
    }

    public DataSet getData() {
        return data;
    }

    public List<SummaryEvent> getSummary() {
        return summary;
    }

    void show(DataSet data, List<SummaryEvent> summary) {
        this.data = data;
        this.summary = summary;
    }
}
