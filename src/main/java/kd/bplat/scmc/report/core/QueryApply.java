/*
 * Throttles report queries across a cluster by recording each running query as a row in a shared
 * request table. apply counts unexpired rows and checks them against per-user, per-report and
 * global limits. Only when all limits pass does it save a new row and remember its id. close
 * deletes that row, so callers wrap the query in try-with-resources.
 */
package kd.bplat.scmc.report.core;

import java.util.Calendar;
import java.util.Date;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.splittingread.RWContext;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.common.QueryType;
import kd.bplat.scmc.report.conf.ReportConf;

/**
 * 报表查询申请，使用数据库进行集群配合。<br/>
 */
class QueryApply implements AutoCloseable {

    /**
     * Holds the primary key of the saved request row. It stays null unless apply returned 0, which
     * tells close whether there is a row to delete.
     */
    private Object applyId;
    private static final String ENTITY = "scmc_rpt_request";
    private static final String ID = "id";

    /**
     * 申请查询资源。
     *
     * @return 0 申请成功；1 用户并发查询数已满；2 报表请求数已满；3 总请求数已满
     */
    public int apply(ReportDataCtx ctx) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(new Date());
        Date now = cd.getTime();
        DynamicObject info = BusinessDataServiceHelper.newDynamicObject(ENTITY);
        info.set(ID, DB.genGlobalLongId());
        info.set("createdate", now);
        info.set("creater", RequestContext.getOrCreate().getCurrUserId());
        info.set("type", ctx.getQueryType() == null ? "" : ctx.getQueryType().getType());
        ReportConf conf = ctx.getReportConf();
        info.set("repconf", conf.getId());
        // The row expires conf.getTimeOut() minutes after creation, so a row created at 10:00 with
        // timeout 15 expires at 10:15. Expired rows stop counting even if close never ran.
        cd.add(Calendar.MINUTE, conf.getTimeOut());
        info.set("timeout", cd.getTime());
        QFilter fs = new QFilter("timeout", ">", now);

        int requestLimit = ctx.getGlobalParam().getRequestLimit();
        int userReqCount = 0;
        int rptReqCount = 0;
        int sumReqCount = 0;
        // At most requestLimit rows are read, so sumReqCount can reach but never exceed
        // requestLimit.
        try (RWContext writeFirst = DB.rw().createWriteFirst();
                DataSet data = QueryServiceHelper.queryDataSet("QueryApply.apply",
                        ENTITY, "id,repconf,creater", fs.toArray(), null, requestLimit);) {
            for (Row row : data) {
                sumReqCount++;
                if (RequestContext.getOrCreate().getCurrUserId() == row.getLong("creater") &&
                        conf.getId().equals(row.get("repconf"))) {
                    userReqCount++;
                }
                if (conf.getId().equals(row.get("repconf"))) {
                    rptReqCount++;
                }
            }
        }
        // The checks run in a fixed order, and the first hit decides the code. API queries skip
        // the per-user limit, and a report limit of zero or less means no per-report limit.
        if (QueryType.CODE_API != ctx.getQueryType() && userReqCount >= getParallelCount()) {
            return 1;
        }
        if (conf.getReqLimit() > 0 && rptReqCount >= conf.getReqLimit()) {
            return 2;
        }
        if (sumReqCount >= requestLimit || rptReqCount >= requestLimit) {
            return 3;
        }
        // The row is saved in its own new transaction, so it commits at once, independent of any
        // surrounding transaction.
        try (TXHandle tx = TX.requiresNew("QueryApply.apply")) {
            SaveServiceHelper.save(new DynamicObject[] { info });
            applyId = info.getPkValue();
            ctx.setRptRequestId((Long) applyId);
        }
        return 0;
    }

    private int getParallelCount() {
        DBRoute route = new DBRoute("scm");
        try (DataSet rows = DB.queryDataSet("getParallelCount", route,
                "select fvalue from t_im_invdbparam where fkey = 'rptUserReqCount'")) {
            for (Row row : rows) {
                return Integer.parseInt(row.getString("fvalue"));
            }
        }
        return 1;
    }

    @Override
    public void close() {
        if (applyId != null) {
            try (TXHandle tx = TX.requiresNew("QueryApply.close")) {
                DeleteServiceHelper.delete(ENTITY, new QFilter("id", "=", applyId).toArray());
            }
        }
    }

}
