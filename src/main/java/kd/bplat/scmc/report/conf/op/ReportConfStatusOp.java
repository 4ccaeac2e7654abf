/*
 * Enables or disables report configuration records inside the operation transaction, keeping at
 * most one enabled configuration per report. onPreparePropertys makes the report and status fields
 * available. beginOperationTransaction dispatches on the operation key. enable checks the selected
 * records against configurations already enabled in the database before it saves both sets.
 */
package kd.bplat.scmc.report.conf.op;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.common.IReportConf;

/**
 * 报表配置-启用/禁用
 */

public class ReportConfStatusOp extends AbstractOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // Adding these keys makes sure the report reference and status are loaded on the data
        // entities that enable and disable read and write.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("report");
        fieldKeys.add("status");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        // Operation keys other than disable and enable fall through and change nothing.
        String key = e.getOperationKey();
        switch (key) {
            case "disable":
                disable(e);
                break;
            case "enable":
                enable(e);
                break;
            default:
                break;
        }
    }

    private void enable(BeginOperationTransactionArgs e) {
        DynamicObject[] datas = e.getDataEntities();
        // Maps each report primary key to its selected configuration. If two selected
        // configurations share a report, the later one replaces the earlier, and only that one is
        // saved here.
        Map<Object, DynamicObject> enableData = new HashMap<>(datas.length);
        for (DynamicObject data : datas) {
            enableData.put(data.getDynamicObject("report").getPkValue(), data);
            data.set("status", IReportConf.STATUS_ENABLE);
        }
        QFilter fs = new QFilter("report", "in",
                enableData.keySet()).and("status", "=", IReportConf.STATUS_ENABLE);
        DynamicObject[] dbEnableDatas = BusinessDataServiceHelper.load("scmc_report_conf",
                "id,report,status", fs.toArray());
        List<DynamicObject> disableData = new ArrayList<>();
        // A separate copy is kept for lookups because enableData shrinks inside the loop. Without
        // it, other enabled records of the same report would no longer be found once the selected
        // record is removed, and they would stay enabled.
        Map<Object, DynamicObject> selectedData = new HashMap<>(enableData);
        Object reportId = null;
        DynamicObject selectedConf = null;
        // 同一报表只保留一个启用的配置，其余已启用的配置改为禁用
        for (DynamicObject data : dbEnableDatas) {
            reportId = data.getDynamicObject("report").getPkValue();
            selectedConf = selectedData.get(reportId);
            if (selectedConf != null) {
                // Suppose report R is selected with configuration A while A and B are already
                // enabled in the database. A is dropped from the save list because it is already
                // enabled, and B is set to disabled and saved.
                if (selectedConf.getPkValue().equals(data.getPkValue())) {
                    enableData.remove(reportId);
                } else {
                    disableData.add(data);
                    data.set("status", IReportConf.STATUS_DISABLE);
                }
            }
        }
        if (!enableData.isEmpty()) {
            SaveServiceHelper.save(enableData.values().toArray(new DynamicObject[0]));
        }
        if (!disableData.isEmpty()) {
            SaveServiceHelper.save(disableData.toArray(new DynamicObject[0]));
        }
    }

    private void disable(BeginOperationTransactionArgs e) {
        DynamicObject[] datas = e.getDataEntities();
        for (DynamicObject data : datas) {
            data.set("status", IReportConf.STATUS_DISABLE);
        }
        SaveServiceHelper.save(datas);
    }

}
