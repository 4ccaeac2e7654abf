/*
 * Holds one returned column of a report config, read once from a colsentry row: the big-table
 * column key, its display name, its calculation type and whether it is shown by default.
 */
package kd.bplat.scmc.report.conf;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bplat.scmc.report.common.IReportConf;

/**
 * @title 报表返回列配置
 */
public class BigTableColConf {

    private final String col;

    private final String colName;

    /**
     * A 维度，B 数值，C 自定义，D 离散值
     */
    private final String calType;

    private final boolean defShow;

    /**
     * Reads one row of the config's colsentry.
     */
    public BigTableColConf(DynamicObject row) {
        // col is the key that the shown-column sets and filterBigtableCols match on.
        col = row.getString(IReportConf.EF_repo_col);
        colName = row.getString(IReportConf.EF_col_name);
        calType = row.getString(IReportConf.EF_cal_type);
        defShow = row.getBoolean(IReportConf.EF_def_show);
    }

    public String getCol() {
        return col;
    }

    public String getColName() {
        return colName;
    }

    public String getCalType() {
        return calType;
    }

    public boolean isDefShow() {
        return defShow;
    }
}
