package kd.bplat.scmc.report.conf.op;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.common.IReportColMap;
import kd.bplat.scmc.report.common.IReportConf;

/**
 * 报表配置-克隆
 */
public class ReportConfCloneOp extends AbstractOperationServicePlugIn {

    /**
     * Copies each selected config as a disabled, not preset config that remembers its source. The
     * column map of every source row is copied too, and the copied row points at the copy.
     */
    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        for (DynamicObject conf : e.getDataEntities()) {
            Object srcConfId = conf.getPkValue();
            for (DynamicObject row : conf.getDynamicObjectCollection(IReportConf.E_src_entry)) {
                DynamicObject colMap = row.getDynamicObject(IReportConf.EF_col_map);
                if (colMap != null) {
                    row.set(IReportConf.EF_col_map, saveCopy(
                            BusinessDataServiceHelper.loadSingle(colMap.getPkValue(), IReportColMap.P_name)));
                }
            }
            conf.set(IReportConf.F_status, IReportConf.STATUS_DISABLE);
            conf.set(IReportConf.F_srcconfid, srcConfId);
            saveCopy(conf);
        }
    }

    /**
     * Saves the record under a new id, not preset, with the first number "number_n" that no other
     * record of its entity has.
     */
    private static DynamicObject saveCopy(DynamicObject data) {
        String entity = data.getDataEntityType().getName();
        String number = data.getString(IReportConf.F_number);
        int i = 1;
        while (QueryServiceHelper.exists(entity, new QFilter(IReportConf.F_number, "=", number + "_" + i).toArray())) {
            i++;
        }
        data.set(IReportConf.F_number, number + "_" + i);
        data.set(IReportConf.F_sysdata, false);
        data.set("id", null);
        SaveServiceHelper.save(new DynamicObject[] { data });
        return data;
    }
}
