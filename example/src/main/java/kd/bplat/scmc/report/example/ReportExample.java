/*
 * Seeds a demo report and prints one query of it. setUp saves a unit, an in and an out bill with
 * entry rows, and two adjustment bills. It then fills the config form with six returned columns
 * and two source rows, each pointing at a column map built by mapColumns, saves the config and
 * enables it from the config list. main calls setUp before opening the report, so an enabled
 * config of demo_invrpt exists when it queries. It then picks the quantity columns, queries, and
 * prints the header, the rows and a totals line.
 */
package kd.bplat.scmc.report.example;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.list.ListView;
import kd.bos.mvc.base.BaseView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;
import kd.bos.report.events.SummaryEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * The start: does the host's part through the platform stand-in. It saves a few source bills, maps
 * the report's columns through the column-map form, saves a config of the report, enables it through
 * the config list, opens the report form, runs a query and prints the rows and the totals row.
 */
public class ReportExample {

    /**
     * Prints a tab-separated header of the result's field names, one line per row, then one totals
     * line of column=sum pairs read from the report list control.
     */
    public static void main(String[] args) throws Throwable {
        setUp();
        ReportView report = ReportView.open("demo_invrpt");
        // The multi-select value is comma separated: ReportUtil.parseCombColVal turns "qty,amount"
        // into the ordered set {qty, amount}, the shown quantity columns whose totals are cached.
        report.getModel().setValue("showqtycols", "qty,amount");
        DataSet rows = report.query();
        System.out.println(String.join("\t", rows.getFieldNames()));
        for (Row row : rows) {
            StringBuilder line = new StringBuilder();
            for (String col : rows.getFieldNames()) {
                line.append(row.get(col)).append('\t');
            }
            // trim drops the tab appended after the last column, so a line built as "m1\tin\t"
            // prints as "m1\tin".
            System.out.println(line.toString().trim());
        }
        StringBuilder totals = new StringBuilder("合计");
        for (SummaryEvent sum : report.<ReportList>getControl("reportlistap").getSummary()) {
            totals.append('\t').append(sum.getColumnName()).append('=')
                    .append(((BigDecimal) sum.getFormatSummaryValue()).toPlainString());
        }
        System.out.println(totals);
    }

    /**
     * Saves the bills and maps, and the config of the report "demo_invrpt" enabled; returns its id.
     */
    public static Object setUp() {
        DynamicObject kg = save("bd_measureunits", "number", "kg", "name", "千克");
        DynamicObject in = BusinessDataServiceHelper.newDynamicObject("demo_inbill");
        DynamicObject out = BusinessDataServiceHelper.newDynamicObject("demo_inbill");
        in.set("biztype", "in");
        out.set("biztype", "out");
        // Each row holds bill, material, quantity and amount: the in bill gets m1 and m2, the out
        // bill gets m1. BigDecimal built from the string keeps the scale, so "10.00" stays 10.00.
        for (Object[] r : new Object[][] { { in, "m1", "10.00", "100" }, { in, "m2", "5.00", "50" }, { out, "m1", "2.50", "25" } }) {
            DynamicObject row = ((DynamicObject) r[0]).getDynamicObjectCollection("billentry").addNew();
            row.set("material", r[1]);
            row.set("unit", kg);
            row.set("qty", new BigDecimal((String) r[2]));
            row.set("amount", new BigDecimal((String) r[3]));
        }
        SaveServiceHelper.save(new DynamicObject[] { in, out });
        save("demo_adjbill", "billno", "ADJ-1", "material", "m1", "qty", new BigDecimal("1.00"));
        save("demo_adjbill", "billno", "ADJ-2", "material", "m3", "qty", new BigDecimal("-2.00"));

        BaseView conf = open("scmc_report_conf");
        IDataModel model = conf.getModel();
        model.setValue("number", "demo_invrpt_conf");
        model.setValue("report", "demo_invrpt");
        model.setValue("repo", "demo_invbigtable");
        model.setValue("timeout", 5L);
        String[][] cols = { { "material", "货品", "A" }, { "biztype", "业务类型", "A" }, { "unit", "单位", "A" },
                { "qty", "数量", "B" }, { "amount", "金额", "B" }, { "remark", "备注", "D" } };
        model.batchCreateNewEntryRow("colsentry", cols.length);
        for (int i = 0; i < cols.length; i++) {
            model.setValue("repo_col", cols[i][0], i);
            model.setValue("colname", cols[i][1], i);
            model.setValue("caltype", cols[i][2], i);
            // True for rows 0, 1 and 3, so material, biztype and qty are shown by default and
            // unit, amount and remark are not.
            model.setValue("defshow", i < 2 || i == 3, i);
        }
        model.batchCreateNewEntryRow("srcentry", 2);
        model.setValue("srcentity", "demo_inbill", 0);
        // Passing null gives biztype no default here; it is one of the mapped columns, so
        // mapColumns picks a source field for it instead.
        model.setValue("colmap", mapColumns("demo_inbill", null, "material", "biztype", "unit", "qty", "amount"), 0);
        model.setValue("srcentity", "demo_adjbill", 1);
        // Only material and qty are mapped, so biztype takes the default adj, while unit, amount
        // and remark get neither a pick nor a default.
        model.setValue("colmap", mapColumns("demo_adjbill", "adj", "material", "qty"), 1);
        conf.invokeOperation("save");

        ListView list = ListView.open("scmc_report_conf");
        // The config must be saved first, because the list selects it by the primary key that the
        // save assigned.
        list.select(model.getDataEntity().getPkValue());
        list.invokeOperation("enable");
        return model.getDataEntity().getPkValue();
    }

    private static BaseView open(String formId) {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId(formId);
        return BaseView.open(param);
    }

    /**
     * Maps the columns through the column-map form: each is picked in the field picker under its own
     * key; the business type gets the default when it is given. Returns the saved map's id.
     */
    private static Object mapColumns(String srcEntity, String bizTypeDefault, String... srcCols) {
        BaseView form = open("scmc_report_colmap");
        IDataModel model = form.getModel();
        model.setValue("number", srcEntity + "_map");
        // Setting the big table fills mapentry with one row per big-table column, so this must
        // come before the rows are read. The source is set afterwards because a later source
        // change clears the picked source columns.
        model.setValue("repoentity", "demo_invbigtable");
        model.setValue("srcentity", srcEntity);
        List<DynamicObject> rows = model.getDataEntity().getDynamicObjectCollection("mapentry");
        for (int i = 0; i < rows.size(); i++) {
            String repoCol = rows.get(i).getString("repocol");
            // The click on srccol acts on the current entry row, so the row index is set first.
            model.setEntryCurrentRowIndex("mapentry", i);
            if (Arrays.asList(srcCols).contains(repoCol)) {
                form.click("srccol");
                // Closing the picker with the column key returns that field as the pick, which
                // sets the row's source column, path and name.
                form.closeShownForm(form.getShownForms().get(0), repoCol);
            } else if ("biztype".equals(repoCol)) {
                model.setValue("defval", bizTypeDefault, i);
            }
        }
        form.invokeOperation("save");
        return model.getDataEntity().getPkValue();
    }

    /**
     * Saves a new record of the entity with the given key-value pairs.
     */
    public static DynamicObject save(String entity, Object... vals) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        // vals alternates key and value, as in ("number", "kg", "name", ...); an odd count throws
        // when vals[i + 1] runs past the end.
        for (int i = 0; i < vals.length; i += 2) {
            obj.set((String) vals[i], vals[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] { obj });
        return obj;
    }
}
