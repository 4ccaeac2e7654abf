// Stand-in for the platform: base of report form plug-ins.
package kd.bos.report.plugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportView;
import kd.bos.report.events.SummaryEvent;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {
    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }

    public void beforeQuery(ReportQueryParam queryParam) {
    }

    public ReportQueryParam getQueryParam() {
        return ((ReportView) getView()).getQueryParam();
    }

    public void setFloatButtomData(List<SummaryEvent> summaryEvents) {
    }

    public void afterSetModelValue(DynamicObject scheme) {
    }
}
