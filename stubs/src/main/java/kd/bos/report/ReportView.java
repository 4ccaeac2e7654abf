// Stand-in for the platform: an opened report form. A query runs verifyQuery, beforeQuery, the data
// plug-in its metadata names, then setFloatButtomData with the totals of the decimal columns.
package kd.bos.report;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.query.QFilter;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;

public class ReportView extends BaseView {
    private final ReportQueryParam queryParam = new ReportQueryParam();

    private ReportView(FormShowParameter param) {
        super(param, "plugins");
    }

    public static ReportView open(String formId) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        ReportView view = new ReportView(param);
        view.load(null);
        return view;
    }

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    private List<AbstractReportFormPlugin> reportPlugins() {
        List<AbstractReportFormPlugin> found = new ArrayList<>();
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractReportFormPlugin) {
                found.add((AbstractReportFormPlugin) p);
            }
        }
        return found;
    }

    /** The user loads a filter scheme: its values go into the model, then afterSetModelValue. */
    public void loadScheme(Map<String, Object> values) {
        DynamicObject scheme = new DynamicObject(null);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            scheme.set(e.getKey(), e.getValue());
            getModel().getDataEntity().set(e.getKey(), e.getValue());
        }
        for (AbstractReportFormPlugin p : reportPlugins()) {
            p.afterSetModelValue(scheme);
        }
    }

    /** The user's query; the rows shown, or null when a plug-in stopped it. */
    public DataSet query() throws Throwable {
        FilterInfo filter = queryParam.getFilter();
        DynamicObject data = getModel().getDataEntity();
        for (String key : type.getFields().keySet()) {
            filter.getValues().put(key, data.get(key));
        }
        filter.getCommFilter().clear();
        FilterGrid grid = getControl("commonfs");
        for (SimpleFilterRow row : grid.getFilterGridState().getFilterCondition().getFilterRow()) {
            filter.getCommFilter().add(new QFilter(row.getFieldName(), row.getCompareType(), row.getValue()));
        }
        for (AbstractReportFormPlugin p : reportPlugins()) {
            if (!p.verifyQuery(queryParam)) {
                return null;
            }
        }
        for (AbstractReportFormPlugin p : reportPlugins()) {
            p.beforeQuery(queryParam);
        }
        AbstractReportListDataPlugin dataPlugin = newInstance(type.getMeta().getString("dataPlugin"));
        DataSet rows = dataPlugin.query(queryParam, null);
        List<SummaryEvent> summary = new ArrayList<>();
        for (String col : rows.getFieldNames()) {
            BigDecimal sum = null;
            for (Row row : rows) {
                if (row.get(col) instanceof BigDecimal) {
                    sum = (sum == null ? BigDecimal.ZERO : sum).add((BigDecimal) row.get(col));
                }
            }
            if (sum != null) {
                summary.add(new SummaryEvent(col, sum));
            }
        }
        for (AbstractReportFormPlugin p : reportPlugins()) {
            p.setFloatButtomData(summary);
        }
        ((ReportList) getControl("reportlistap")).show(rows, summary);
        return rows;
    }
}
