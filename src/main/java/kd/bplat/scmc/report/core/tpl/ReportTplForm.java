/*
 * Drives a report form from a ReportConf loaded for the report entity, and links the footer totals
 * to an asynchronous query. On new data it sets up the common filter grid's columns. It then fills
 * the dimension (calType "A") and quantity (calType "B") combo lists with their defaults, and
 * finally limits the summary-dimension combo to the chosen dimensions; that last step runs again
 * when showkeycols changes or a scheme is applied. Before a query it checks that the common filter
 * uses only offered fields, then passes the report entity and a per-page async key. Afterwards,
 * totals cached in the "bos" AppCache under that key replace the footer summary values.
 */
package kd.bplat.scmc.report.core.tpl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.events.SummaryEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bplat.scmc.report.conf.BigTableColConf;
import kd.bplat.scmc.report.conf.ReportConf;
import kd.bplat.scmc.report.core.ReportDataHandle;
import kd.bplat.scmc.report.util.ReportUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 基础表单插件
 */
public class ReportTplForm extends AbstractReportFormPlugin {

    /**
     * Configuration loaded lazily on first use; read it only through getReportConf so each plugin
     * instance loads it once.
     */
    private ReportConf confCache;

    @Override
    public void afterCreateNewData(EventObject e) {
        // Order matters: initSumKeyCols reads the showkeycols value that initShowKeyCols writes,
        // so it has to run last.
        initFilterAp();
        initShowKeyCols();
        initShowQtyCols();
        initSumKeyCols();
    }

    /**
     * 初始化合计维度。
     */
    private void initSumKeyCols() {
        // 合计维度 sumkeycols 与显示维度 showkeycols
        IDataModel model = getModel();
        // Both sets are parsed from the current model values; the sumkeycols combo is then limited
        // to the columns currently shown, so totals can only be chosen over visible dimensions.
        Set<String> sumKeyCols = ReportUtil.parseCombColVal(model, "sumkeycols");
        Set<String> showKeyCols = ReportUtil.parseCombColVal(model, "showkeycols");
        // 修正合计维度 combItem
        fillComboItem("sumkeycols", colConf -> showKeyCols
            .contains(colConf.getCol()));
        // 计算合计维度交集，如果交集数量小于合计维度则更新合计维度值。
        boolean result = sumKeyCols.retainAll(showKeyCols);
        // 更新 sumKeyCols
        if (result) {
            // retainAll returns true only when something was dropped, so the value is rewritten
            // only then. For example, sum {a,b} with shown {a} leaves {a}, stored as ",a,". If
            // nothing survives, the field is cleared to null.
            model.setValue("sumkeycols", sumKeyCols.isEmpty() ? null
                : ("," + StringUtils.join(sumKeyCols, ',') + ','));

        }
    }

    /**
     * Rejects the query when the common filter refers to a field the grid does not offer. It
     * builds a filter script against the repository entity, collects its variables and removes
     * every offered field name; any leftover is unknown, so a tip is shown and false returned. A
     * filter with no rows skips the check.
     */
    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        FilterGrid filterGrid = getView().getControl("commonfs");
        FilterCondition filterCondition = filterGrid.getFilterGridState().getFilterCondition();
        if (!filterCondition.getFilterRow().isEmpty()) {
            List<Map<String, Object>> filterColumns = filterGrid.getFilterColumns();
            Set<String> filterFields = new HashSet<>(16);
            // 收集一下此动态报表用得到的字段
            for (Map<String, Object> filterColumn : filterColumns) {
                String key = (String)filterColumn.get("fieldName");
                if (key != null) {
                    filterFields.add(key);
                    // 需要自己处理 number 属性。
                    if (key.endsWith(".number")) {
                        // For a column such as "x.number", the bare "x" is also accepted, so a
                        // script variable naming the base field is not reported as invalid.
                        filterFields.add(key.replace(".number", ""));
                    }
                }
            }

            ReportConf reportConf = getReportConf();
            // 检验通用过滤是否有非法字段。
            FilterBuilder fb = new FilterBuilder(EntityMetadataCache.getDataEntityType(reportConf.getRepoEntity()), filterCondition);
            // Only the first element of the built script is parsed for variables.
            String[] script = fb.buildFilterScript();
            Set<String> vars = new BOSExpression(script[0]).getVars();
            vars.removeAll(filterFields);
            if (!vars.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("通用过滤中存在无效字段，请删除后再查询。", "IM-W-015614", "mpscmm-mscommon-report"));
                return false;
            }
        }
        return true;
    }

    /**
     * Passes the report entity name under "report" and the async key under "asynQueryKey" in the
     * custom parameters. It also stores that key in the page cache, mapped to itself, and switches
     * the list to asynchronous loading.
     */
    @Override
    public void beforeQuery(ReportQueryParam queryParam) {
        super.beforeQuery(queryParam);
        queryParam.getCustomParam().put("report", getReoprtEntity());
        // 重置异步 key， 并且放到缓存中。
        String asynQueryKey = reSetQueryKey();
        queryParam.getCustomParam().put("asynQueryKey", asynQueryKey);
        getPageCache().put(asynQueryKey, asynQueryKey);
        ReportList list = getControl("reportlistap");
        list.setAsynQuery(true);
    }

    /**
     * 异步查询结果的 key， 该值可以唯一标识一次查询。
     * 
     * @return 异步查询 key
     */
    private String reSetQueryKey() {
        // The key is created once per page and reused. On later queries, the previous result
        // cached under it in the "bos" AppCache is removed first, so old totals cannot be shown
        // after a new query.
        String queryKey = getPageCache().get("asynQueryKey");

        if (queryKey == null) {
            // Prefix plus a global long id, for example "asynQueryKey" followed by the digits of
            // the id.
            queryKey = "asynQueryKey" + DB.genGlobalLongId();
            getPageCache().put("asynQueryKey", queryKey);
        } else {
            // 清除上次查询留在缓存中的结果。
            AppCache.get("bos").remove(queryKey);
        }
        return queryKey;
    }

    public Integer resetDataCount() {
        Map<String, Object> customParam = getQueryParam().getCustomParam();
        // Null when the query has put no "resetCount" into the custom parameters.
        return (Integer)customParam.get("resetCount");
    }

    /**
     * Keeps the default summaries, then replaces each column's value with the BigDecimal stored
     * under the column name in the JSON string cached under the async key. Columns missing from
     * the JSON keep their default; with no key or no cached string, nothing is replaced.
     */
    @Override
    public void setFloatButtomData(List<SummaryEvent> summaryEvents) {
        super.setFloatButtomData(summaryEvents);

        String asynQueryKey = getPageCache().get("asynQueryKey");
        if (asynQueryKey == null) {
            return;
        }

        String sumInfoStr = AppCache.get("bos").get(asynQueryKey, String.class);
        if (sumInfoStr == null) {
            return;
        }

        JSONObject sumInfo = JSON.parseObject(sumInfoStr);

        // 重新赋值合计行
        String col = null;
        BigDecimal sumVal = null;
        for (SummaryEvent event : summaryEvents) {
            col = event.getColumnName();
            sumVal = sumInfo.getBigDecimal(col);
            if (sumVal != null) {
                // Trailing zeros are removed for display, for example 12.500 becomes 12.5 and
                // 100.00 becomes 1E+2.
                event.setFormatSummaryValue(sumVal.stripTrailingZeros());
            }
        }
    }

    /**
     * 获得报表配置。
     * 
     * @return {@link ReportConf}
     */
    protected final ReportConf getReportConf() {
        if (confCache == null) {
            confCache = ReportDataHandle.loadReportConf(getReoprtEntity());
        }
        return confCache;
    }

    /**
     * 初始化 {@code showqtycols} 控件。
     */
    private void initShowQtyCols() {
        // 数量列集合
        fillComboItem("showqtycols", colConf -> "B".equals(colConf.getCalType()));
        // 数量列默认值
        fillDefVals("showqtycols", colConf -> "B".equals(colConf.getCalType()));
    }

    /**
     * 填充 ComBox 默认值。
     * 
     * @param comboCol 设置默认值的 combox
     * @param filter 过滤器
     */
    private void fillDefVals(String comboCol, ColFilter filter) {
        // Joins, in config order, the columns that pass the filter and are marked default-shown,
        // separated by commas with no enclosing commas. For example, a (default), b (not), c
        // (default) gives "a,c"; if none match, the value is set to an empty string.
        ReportConf conf = getReportConf();
        List<BigTableColConf> bigTableColConfs = conf.getBigTableColConf();
        StringBuilder selectedCols = new StringBuilder();
        int i = 0;
        for (BigTableColConf colConf : bigTableColConfs) {
            if (filter.filter(colConf)) {
                if (colConf.isDefShow()) {
                    if (i > 0) {
                        selectedCols.append(',');
                    }
                    selectedCols.append(colConf.getCol());
                    i++;
                }
            }
        }

        getModel().setValue(comboCol, selectedCols.toString());
    }

    /**
     * 填充 ComboItem 。
     * 
     * @param comboCol 要填充值的 ComboEdit 属性名
     * @param filter 过滤器
     */
    private void fillComboItem(String comboCol, ColFilter filter) {
        // Replaces the combo's items with one item per matching column, in config order, with
        // colName as the caption and col as the value.
        ReportConf conf = getReportConf();
        List<ComboItem> combos = new ArrayList<>(16);
        List<BigTableColConf> bigTableColConfs = conf.getBigTableColConf();
        for (BigTableColConf colConf : bigTableColConfs) {
            if (filter.filter(colConf)) {
                combos.add(new ComboItem(new LocaleString(colConf.getColName()), colConf.getCol()));
            }
        }
        ComboEdit item = getView().getControl(comboCol);
        item.setComboItems(combos);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);

        // The event source is cast to AbstractOperate to read the operation key.
        String key = ((AbstractOperate)args.getSource()).getOperateKey();
        // Reset is cancelled while any head (funnel) filter is still in the query parameters.
        if ("reset".equals(key)) {
            List<QFilter> headFilters = getQueryParam().getFilter().getHeadFilters();
            if (!headFilters.isEmpty()) {
                getView().showTipNotification(ResManager.loadKDString("请先重置漏斗过滤条件。", "ReportTplForm_0", "mpscmm-mscommon-report"));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
        super.beforeFieldPostBack(e);
        String key = e.getKey();

        // Changes to the shown key or quantity columns are refused while head filters exist; the
        // control is refreshed from the model so the rejected input does not stay on screen.
        switch (key) {
            case "showqtycols":
            case "showkeycols":
                List<QFilter> headFilters = getQueryParam().getFilter().getHeadFilters();
                if (!headFilters.isEmpty()) {
                    getView().showTipNotification(ResManager.loadKDString("请先重置漏斗过滤条件。", "ReportTplForm_0", "mpscmm-mscommon-report"));
                    getView().updateView(key);
                    e.setCancel(true);
                }
            default :
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String name = e.getProperty().getName();
        // Only a change to showkeycols leads to recomputing the summary dimensions.
        switch (name) {
            case "showkeycols":
                changedShowKeyCols(e);
            default :
        }
    }

    @Override
    public void afterSetModelValue(DynamicObject scheme) {
        // Applying a scheme can change showkeycols, so the summary dimensions are recalculated
        // against the new value.
        super.afterSetModelValue(scheme);
        // 重新计算合计维度
        initSumKeyCols();
    }

    /**
     * 行显维度发生变化时，重设合计维度值。
     *
     * @param e 属性变化事件
     */
    private void changedShowKeyCols(PropertyChangedArgs e) {
        initSumKeyCols();
    }

    /**
     * 初始化 {@code showkeycols} 控件。
     */
    private void initShowKeyCols() {
        // 展示维度列集合
        fillComboItem("showkeycols", colConf -> "A".equals(colConf.getCalType()));
        // 展示维度列默认值
        fillDefVals("showkeycols", colConf -> "A".equals(colConf.getCalType()));
    }

    /**
     * 获得报表实体名。
     * 
     * @return 报表实体名
     */
    protected String getReoprtEntity() {
        // The model's entity name is used both to load the ReportConf and as the "report" query
        // parameter.
        return getModel().getDataEntityType().getName();
    }

    /**
     * 设置列可以参与动态报表查询过滤的字段。
     */
    private void initFilterAp() {
        // Offers as filter fields the config columns whose calType is neither B nor D, minus every
        // UnitProp field of the repository entity; unit fields are instead let through only by
        // their name and number subpaths.
        ReportConf conf = getReportConf();

        final Map<String, String> renames = new HashMap<>(32);

        // 可以用作过滤的是除 B、D 类型以外的列
        Set<String> fsCol = ReportUtil.filterBigtableCols(conf, colConf -> {
            String calType = colConf.getCalType();
            boolean result = !"D".equals(calType) && !"B".equals(calType);
            if (result) {
                // The caption map is filled inside the predicate, so it holds only the columns
                // that pass the B/D check.
                renames.put(colConf.getCol(), colConf.getColName());
            }
            return result;
        });

        // 初始化单位属性。
        String repoEntity = conf.getRepoEntity();
        MainEntityType type = MetadataServiceHelper.getDataEntityType(repoEntity);
        Map<String, IDataEntityProperty> allFields = type.getAllFields();
        final Set<String> unitCols = new HashSet<>(8);
        IDataEntityProperty pro = null;
        for (Map.Entry<String, IDataEntityProperty> field : allFields.entrySet()) {
            pro = field.getValue();
            // Collects the keys of every unit field in the repository entity's metadata.
            if (pro instanceof UnitProp) {
                unitCols.add(field.getKey());
            }
        }

        // 单位列不直接参与过滤。
        fsCol.removeAll(unitCols);

        setCols4FilterGrid(conf.getRepoEntity(), "commonfs", new Predicate<Map<String, Object>>() {
            @Override
            public boolean test(Map<String, Object> info) {
                // Decided on the first dotted segment of the field name; columns without a field
                // name are always dropped.
                boolean result = false;
                String fieldName = (String)info.get("fieldName");
                if (fieldName != null) {
                    String[] splitName = fieldName.split("\\.");
                    // 设置 result 为 true， 这样才能参与通用过滤；单位列只保留名称和编码。
                    if (fsCol.contains(splitName[0])) {
                        result = true;
                    } else if (unitCols.contains(splitName[0])) {
                        // For example, "unit.name" and "unit.number" are kept, while "unit" alone
                        // or "unit.id" is dropped.
                        result =
                            splitName.length > 1 ? ("name".equals(splitName[1]) || "number".equals(splitName[1])) : false;
                    }
                    // 用报表配置的列名替换字段标题。
                    String rename = renames.get(splitName[0]);
                    if (result && rename != null) {
                        String fieldCaption = (String)info.get("fieldCaption");
                        if (fieldCaption != null) {
                            String[] splitCaption = fieldCaption.split("\\.");
                            // Only the first caption segment is replaced. With rename "Item",
                            // "Material.Number" becomes "Item.Number".
                            splitCaption[0] = rename;
                            info.put("fieldCaption", String.join(".", splitCaption));
                        }
                    }
                }
                return result;
            }
        });
    }

    /**
     * 通过动态报表服务方法设置过滤列。
     * 
     * @param entityName 实体名
     * @param grid 控件名
     * @param function 过滤器
     */
    private void setCols4FilterGrid(String entityName, String grid, Predicate<Map<String, Object>> function) {
        // Clears the grid's current condition first. A blank entity name leaves the grid with no
        // columns. Otherwise the columns come from the entity metadata, with alias-empty field
        // props and no compare types, and are kept only where the predicate passes.
        FilterGrid filterGrid = getView().getControl(grid);
        filterGrid.SetValue(new FilterCondition());
        if (StringUtils.isBlank(entityName)) {
            filterGrid.setFilterColumns(new ArrayList<Map<String, Object>>());
        } else {
            MainEntityType entityType = MetadataServiceHelper.getDataEntityType(entityName);
            GetFilterFieldsParameter filterFieldsParameter = new GetFilterFieldsParameter(entityType);
            filterFieldsParameter.setNeedAliasEmptyFieldProp(true);
            filterFieldsParameter.setNeedFieldCompareType(false);
            List<Map<String, Object>> cols = EntityTypeUtil.createFilterColumns(filterFieldsParameter).stream()
                .filter(function).collect(Collectors.toList());
            filterGrid.setEntityNumber(entityType.getName());
            filterGrid.setFilterColumns(cols);
        }
        // Pushes the new condition and columns to the client.
        getView().updateView(grid);
    }

    /**
     * 动态过滤接口。
     */
    private static interface ColFilter {

        /**
         * 过滤满足条件的报表设置
         * 
         * @param colConf 报表设置
         * @return true 保留
         */
        public boolean filter(BigTableColConf colConf);
    }
}
