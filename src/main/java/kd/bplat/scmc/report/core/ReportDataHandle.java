/*
 * Answers a report query. It builds a context from the query's custom and filter parameters, loads
 * the enabled config and asks QueryApply for admission. It then queries each configured source
 * through its saved column map, unions the results, caps them at the global query limit and caches
 * the totals of the shown quantity columns. querySrc turns a map's JSON into select expressions
 * and filters, with defaults filling the unmapped columns.
 */
package kd.bplat.scmc.report.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.report.AbstractReportListDataPlugin;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.common.IReportColMap;
import kd.bplat.scmc.report.common.IReportConf;
import kd.bplat.scmc.report.common.QueryType;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.util.ReportUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @title 报表数据处理
 */
public class ReportDataHandle extends AbstractReportListDataPlugin {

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
        // When several configs of the report are enabled, the first loaded one is used.
        return new ReportConf(confs[0]);
    }

    /**
     * Admitted by QueryApply, reads every source of the config through its column map, and caches
     * the totals of the shown quantity columns under the query's asynQueryKey. The request row is
     * removed when the query ends.
     */
    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) throws Throwable {
        ReportDataCtx ctx = new ReportDataCtx();
        ctx.setParams(queryParam.getCustomParam());
        ctx.setQueryParam(queryParam);
        ctx.setQueryType(QueryType.REPORT_FORM);
        // The report key comes from the custom parameters, not from the filter.
        ctx.setReportConf(loadReportConf(ctx.getParam("report")));
        Map<String, Object> vals = queryParam.getFilter().getValues();
        // A blank or missing filter value gives an empty set, so no columns of that kind are
        // shown.
        ctx.setShowKeyCols(ReportUtil.parseCombColVal((String) vals.get("showkeycols")));
        ctx.setShowQtyCols(ReportUtil.parseCombColVal((String) vals.get("showqtycols")));
        ctx.setDataLimit(ctx.getGlobalParam().getQueryLimit());
        try (QueryApply apply = new QueryApply()) {
            // Codes 1, 2 and 3 refuse the query for user concurrency, the report's request limit
            // and the total request limit; any other result goes on. Throwing inside the try still
            // closes apply.
            int result = apply.apply(ctx);
            if (result == 1) {
                throw new KDBizException(ResManager.loadKDString("当前用户对此报表的并发查询数已满，请等待上次查询结束后再查询。",
                        "ReportDataHandle_1", "mpscmm-mscommon-report"));
            } else if (result == 2) {
                throw new KDBizException(ResManager.loadKDString("此报表的请求数已满（上限 {0}），请稍后再查询。",
                        "ReportDataHandle_2", "mpscmm-mscommon-report", ctx.getReportConf().getReqLimit()));
            } else if (result == 3) {
                throw new KDBizException(ResManager.loadKDString("报表总请求数已满（上限 {0}），请稍后再查询。",
                        "ReportDataHandle_3", "mpscmm-mscommon-report", ctx.getGlobalParam().getRequestLimit()));
            }
            // Only configured columns survive, in config order. With showkeycols {material} and
            // showqtycols {qty}, the example's config gives {material, qty}; a shown key missing
            // from the config is dropped.
            Set<String> cols = ReportUtil.filterBigtableCols(ctx.getReportConf(),
                    col -> ctx.getShowKeyCols().contains(col.getCol()) || ctx.getShowQtyCols().contains(col.getCol()));
            DataSet rows = null;
            for (DynamicObject src : ctx.getReportConf().getSrcEntries()) {
                DataSet srcRows = querySrc(ctx, src, cols, queryParam.getFilter().getCommFilter());
                // Every source selects the same columns in the same order with the same aliases,
                // which lets the union line them up.
                rows = rows == null ? srcRows : rows.union(srcRows);
            }
            // Each source is already capped in querySrc; this caps the union to the same limit.
            rows = rows.top(ctx.getDataLimit());
            cacheSums(ctx, rows, cols);
            return rows;
        }
    }

    /**
     * One source: a shown column mapped in the column map comes from its source field, any other
     * from its default value. A common filter on a mapped column filters the source field; one on a
     * defaulted column is decided on the defaults, and a source failing it gives no rows.
     */
    private DataSet querySrc(ReportDataCtx ctx, DynamicObject src, Set<String> cols, List<QFilter> commFs) {
        DynamicObject colMap = BusinessDataServiceHelper.loadSingle(
                src.getDynamicObject(IReportConf.EF_col_map).getPkValue(), IReportColMap.P_name);
        // mapinfo_tag holds parallel arrays: repocol[i] is mapped to fullsrccol[i] or else
        // defaults to defval[i].
        JSONObject mapInfo = JSON.parseObject(colMap.getString(IReportColMap.F_map_info_tag));
        JSONArray repoCols = mapInfo.getJSONArray(IReportColMap.EF_repo_col);
        JSONArray fullSrcCols = mapInfo.getJSONArray(IReportColMap.EF_full_src_col);
        JSONArray defValInfos = mapInfo.getJSONArray(IReportColMap.EF_def_val);
        MainEntityType repoType = MetadataServiceHelper.getDataEntityType(ctx.getReportConf().getRepoEntity());
        Map<String, String> srcCols = new HashMap<>();
        Map<String, Object> defVals = new HashMap<>();
        for (int i = 0; i < repoCols.size(); i++) {
            String repoCol = repoCols.getString(i);
            IDataEntityProperty pro = repoType.findProperty(repoCol);
            // A non-blank source path wins. Otherwise a default is kept only for a column the big
            // table has, and that field's type decides the default's type.
            if (StringUtils.isNotBlank(fullSrcCols.getString(i))) {
                srcCols.put(repoCol, fullSrcCols.getString(i));
            } else if (pro != null) {
                defVals.put(repoCol, toDefVal(pro.getPropertyType(), defValInfos.getString(i)));
            }
        }
        List<String> selects = new ArrayList<>();
        for (String col : cols) {
            Object defVal = defVals.get(col);
            // Defaults become literals: BigDecimal 0 gives 0, adj gives 'adj', O'Brien gives
            // 'O''Brien', and a column with no default gives null.
            String val = defVal == null || defVal instanceof Number ? String.valueOf(defVal)
                    : "'" + defVal.toString().replace("'", "''") + "'";
            // Each select is aliased to the big-table key, for example "billentry.qty qty".
            selects.add((srcCols.containsKey(col) ? srcCols.get(col) : val) + " " + col);
        }
        List<QFilter> fs = new ArrayList<>();
        boolean pass = true;
        for (QFilter f : commFs) {
            // Only the first segment names the report column. "unit.number" splits into unit and
            // number, and with unit mapped to billentry.unit the source filter is on
            // billentry.unit.number.
            String[] path = f.getProperty().split("\\.", 2);
            String srcCol = srcCols.get(path[0]);
            if (srcCol != null) {
                fs.add(new QFilter(path.length > 1 ? srcCol + "." + path[1] : srcCol, f.getCP(), f.getValue()));
            } else {
                // A filter on an unmapped column is evaluated against the defaults, and one false
                // result fails the whole source.
                pass = pass && new QFilterEval(defVals).eval(f);
            }
        }
        DataSet rows = QueryServiceHelper.queryDataSet("ReportDataHandle.query",
                src.getDynamicObject(IReportConf.EF_src_entity).getString("id"), String.join(",", selects),
                fs.toArray(new QFilter[0]), null, ctx.getDataLimit());
        // top(0) keeps the columns but no rows, so a failing source still unions.
        return pass ? rows : rows.top(0);
    }

    /**
     * A blank default is the field's empty value.
     */
    private static Object toDefVal(Class<?> type, String val) {
        if (type == BigDecimal.class) {
            // A blank numeric default is zero, and "1.5" gives 1.5; a non-numeric string throws
            // NumberFormatException.
            return StringUtils.isBlank(val) ? BigDecimal.ZERO : new BigDecimal(val);
        }
        if (type == Long.class) {
            return StringUtils.isBlank(val) ? 0L : Long.valueOf(val);
        }
        // Other types keep the string as given, with null turned into an empty string.
        return val == null ? "" : val;
    }

    /**
     * 合计显示的数量列，以 JSON 缓存到 asynQueryKey 下，供合计行读取。
     */
    private static void cacheSums(ReportDataCtx ctx, DataSet rows, Set<String> cols) {
        JSONObject sums = new JSONObject();
        for (String col : cols) {
            if (ctx.getShowQtyCols().contains(col)) {
                BigDecimal sum = BigDecimal.ZERO;
                for (Row row : rows) {
                    BigDecimal val = row.getBigDecimal(col);
                    // Null cells are skipped, so 10.00, 5.00 and null sum to 15.00; a column with
                    // no rows sums to 0.
                    sum = val == null ? sum : sum.add(val);
                }
                sums.put(col, sum);
            }
        }
        // The key is the custom parameter asynQueryKey, and the JSON is stored as a string in the
        // bos app cache, for example {"qty":15.00}.
        AppCache.get("bos").put(ctx.<String>getParam("asynQueryKey"), sums.toJSONString());
    }
}
