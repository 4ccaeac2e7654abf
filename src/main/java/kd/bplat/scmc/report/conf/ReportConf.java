/*
 * Snapshot of a stored report config: the report and big-table entity keys, the timeout, the
 * request limit, the returned columns wrapped as BigTableColConf, and the raw source rows.
 * ReportDataHandle.loadReportConf builds it from the enabled config, and the query reads its
 * columns and sources from it.
 */
package kd.bplat.scmc.report.conf;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bplat.scmc.report.common.IReportConf;

/**
 * @title 报表配置
 */
public class ReportConf {

    private final Object id;

    private final String reportEntity;

    private final String repoEntity;

    /**
     * 请求超时时间（分钟）
     */
    private final int timeOut;

    /**
     * 报表请求数上限，0 或以下不限制
     */
    private final int reqLimit;

    private final List<BigTableColConf> bigTableColConf = new ArrayList<>();

    /**
     * 数据来源行：来源实体及其字段映射配置
     */
    private final List<DynamicObject> srcEntries;

    /**
     * Reads a stored scmc_report_conf with its colsentry and srcentry rows.
     */
    public ReportConf(DynamicObject conf) {
        id = conf.getPkValue();
        // report and repo are reference fields, and their id strings are the entity keys, such as
        // demo_invrpt and demo_invbigtable.
        reportEntity = conf.getDynamicObject(IReportConf.F_report).getString("id");
        repoEntity = conf.getDynamicObject(IReportConf.F_repo).getString("id");
        timeOut = conf.getInt(IReportConf.F_time_out);
        reqLimit = conf.getInt(IReportConf.F_REQ_LIMIT);
        // Columns keep colsentry order, which filterBigtableCols preserves in the column sets that
        // the query selects.
        for (DynamicObject row : conf.getDynamicObjectCollection(IReportConf.E_cols_entry)) {
            bigTableColConf.add(new BigTableColConf(row));
        }
        // Source rows stay raw; querySrc reads the srcentity and colmap references of each row.
        srcEntries = conf.getDynamicObjectCollection(IReportConf.E_src_entry);
    }

    public Object getId() {
        return id;
    }

    public String getReportEntity() {
        return reportEntity;
    }

    public String getRepoEntity() {
        return repoEntity;
    }

    public int getTimeOut() {
        return timeOut;
    }

    public int getReqLimit() {
        return reqLimit;
    }

    public List<BigTableColConf> getBigTableColConf() {
        return bigTableColConf;
    }

    public List<DynamicObject> getSrcEntries() {
        return srcEntries;
    }
}
