package kd.bplat.scmc.report.core;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bplat.scmc.report.common.IReportConf;
import kd.bplat.scmc.report.conf.ReportConf;

/**
 * @title 报表数据处理
 */
public class ReportDataHandle {

    /**
     * Loads the enabled config of the report. Throws a business error when none is enabled.
     */
    public static ReportConf loadReportConf(String reportEntity) {
        QFilter fs = new QFilter(IReportConf.F_report, "=", reportEntity)
                .and(IReportConf.F_status, "=", IReportConf.STATUS_ENABLE);
        DynamicObject[] confs = BusinessDataServiceHelper.load(IReportConf.P_name,
                "id,report,repo,timeout,reqlimit,colsentry,srcentry", fs.toArray());
        if (confs.length == 0) {
            throw new KDBizException(ResManager.loadKDString("报表“{0}”没有启用的报表配置，请先启用报表配置。",
                    "ReportDataHandle_0", "mpscmm-mscommon-report", reportEntity));
        }
        return new ReportConf(confs[0]);
    }
}
