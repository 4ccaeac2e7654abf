/*
 * Exercises the demo_invrpt report form through ReportView. The tests cover which filter columns
 * and combo items it offers, how sum dimensions follow shown dimensions, and what query returns or
 * refuses. storeConfAndBills runs ReportExample.setUp once per class and keeps the configuration
 * id in confId, which the request-limit tests attach to request records. Helpers add one
 * common-filter row before a query (filtered), flatten rows to text (rows) and store a request
 * that times out a minute ahead (request). Tests that add request or parameter records delete them
 * afterwards, because queries are refused while such records hold the limits.
 */
package kd.bplat.scmc.report.core.tpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.cache.AppCache;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportList;
import kd.bos.report.ReportView;
import kd.bos.report.events.SummaryEvent;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.TestData;
import kd.bplat.scmc.report.example.ReportExample;

public class ReportTplFormTest {

    /**
     * Set once by storeConfAndBills and shared by every test, which all work on the same stored
     * configuration and bills.
     */
    private static Object confId;

    @BeforeClass
    public static void storeConfAndBills() {
        confId = ReportExample.setUp();
    }

    /**
     * Collects the values, not the captions, of a combo control's items in their order.
     */
    private static List<String> items(ReportView view, String combo) {
        List<String> vals = new ArrayList<>();
        for (ComboItem item : view.<ComboEdit>getControl(combo).getComboItems()) {
            vals.add(item.getValue());
        }
        return vals;
    }

    /**
     * Opens a new view and adds one row to the commonfs filter grid's condition. Nothing is
     * queried until the caller calls query.
     */
    private static ReportView filtered(String field, String cp, Object val) {
        ReportView view = ReportView.open("demo_invrpt");
        view.<FilterGrid>getControl("commonfs").getFilterGridState().getFilterCondition().getFilterRow()
                .add(new SimpleFilterRow(field, cp, val));
        return view;
    }

    /**
     * Each row becomes material, biztype and qty run together and closed with ';'. For example,
     * m1, in and 10.00 give "m1in10.00;".
     */
    private static String rows(DataSet rows) {
        StringBuilder text = new StringBuilder();
        for (Row row : rows) {
            text.append(row.get("material")).append(row.get("biztype")).append(row.get("qty")).append(';');
        }
        return text.toString();
    }

    /**
     * Casts the formatted summary to BigDecimal. toPlainString gives text without exponent
     * notation, such as 14.
     */
    private static String plain(SummaryEvent sum) {
        return ((BigDecimal) sum.getFormatSummaryValue()).toPlainString();
    }

    /**
     * Stores a request for the given user and configuration that times out 60000 ms from now, so
     * it is still in force while the test runs.
     */
    private static DynamicObject request(long user, Object confId) {
        return ReportExample.save("scmc_rpt_request", "creater", user, "repconf", confId, "timeout", new Date(System.currentTimeMillis() + 60000));
    }

    @Test
    public void openingOffersConfiguredColumns() {
        // Each configured dimension is offered as a filter column with its caption, and the
        // reference unit is expanded to unit.number and unit.name. The quantities qty and amount
        // are not offered.
        ReportView view = ReportView.open("demo_invrpt");
        List<String> names = new ArrayList<>();
        for (Map<String, Object> col : view.<FilterGrid>getControl("commonfs").getFilterColumns()) {
            names.add(col.get("fieldName") + "=" + col.get("fieldCaption"));
        }
        assertEquals("[material=货品, biztype=业务类型, unit.number=单位.编码, unit.name=单位.名称]", names.toString());
        // The combos offer the dimensions and the quantities, with defaults material,biztype and
        // qty. The sum-dimension combo offers only the shown dimensions.
        assertEquals("[material, biztype, unit]", items(view, "showkeycols").toString());
        assertEquals("material,biztype", view.getModel().getValue("showkeycols"));
        assertEquals("[qty, amount]", items(view, "showqtycols").toString());
        assertEquals("qty", view.getModel().getValue("showqtycols"));
        assertEquals("[material, biztype]", items(view, "sumkeycols").toString());
    }

    @Test
    public void sumDimensionsFollowShownDimensions() {
        ReportView view = ReportView.open("demo_invrpt");
        // sumkeycols holds the ",a,b," form. Showing only material drops biztype from it and
        // leaves ",material,".
        view.getModel().setValue("sumkeycols", ",material,biztype,");
        view.postBack("showkeycols", "material");
        assertEquals(",material,", view.getModel().getValue("sumkeycols"));
        // Loading a scheme with other shown dimensions clears sumkeycols and rebuilds its items
        // from the new ones.
        view.loadScheme(Collections.<String, Object>singletonMap("showkeycols", "biztype,unit"));
        assertNull(view.getModel().getValue("sumkeycols"));
        assertEquals("[biztype, unit]", items(view, "sumkeycols").toString());
    }

    @Test
    public void queryStopsOnFilterFieldNotOffered() throws Throwable {
        // qty is not a filter column, so query returns null and shows "the common filter holds an
        // invalid field, delete it before querying". A unit.number filter is accepted and returns
        // the kg rows.
        ReportView view = filtered("qty", ">", 1);
        assertNull(view.query());
        assertEquals("通用过滤中存在无效字段，请删除后再查询。", view.getMessages().get(0));
        assertEquals("m1in10.00;m2in5.00;m1out2.50;", rows(filtered("unit.number", "=", "kg").query()));
    }

    @Test
    public void queryCarriesReportAndKeepsItsAsyncKey() throws Throwable {
        ReportView view = ReportView.open("demo_invrpt");
        // After a query the custom params carry the report name and a key starting with
        // asynQueryKey, and the report list is in asynchronous mode.
        view.query();
        String key = (String) view.getQueryParam().getCustomParam().get("asynQueryKey");
        assertEquals("demo_invrpt", view.getQueryParam().getCustomParam().get("report"));
        assertTrue(key.startsWith("asynQueryKey") && view.<ReportList>getControl("reportlistap").isAsynQuery());
        // A value is cached under the key and a running request of the current user is stored. The
        // next query is then expected to fail with "concurrent query count is full".
        AppCache.get("bos").put(key, "{\"qty\":99}");
        DynamicObject running = request(RequestContext.get().getCurrUserId(), confId);
        try {
            view.query();
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("并发查询数已满"));
        }
        // The request is deleted by pk so that later tests run without it.
        DeleteServiceHelper.delete("scmc_rpt_request", new QFilter("id", "=", running.getPkValue()).toArray());
        // After the refused query the key is unchanged, and the value cached under it is gone.
        assertEquals(key, view.getQueryParam().getCustomParam().get("asynQueryKey"));
        assertNull(AppCache.get("bos").get(key, String.class));
    }

    @Test
    public void queryReadsEachSourceThroughItsMapAndTotals() throws Throwable {
        // Filtering biztype != out with both quantities shown brings back rows from every source.
        // The fields are the two dimensions followed by the two quantities.
        ReportView view = filtered("biztype", "!=", "out");
        view.getModel().setValue("showqtycols", "qty,amount");
        DataSet rows = view.query();
        assertEquals("m1in10.00;m2in5.00;m1adj1.00;m3adj-2.00;", rows(rows));
        assertEquals("material,biztype,qty,amount", String.join(",", rows.getFieldNames()));
        // The qty total is 10 + 5 + 1 - 2 = 14, and the amount total is expected to be 150.
        List<SummaryEvent> sums = view.<ReportList>getControl("reportlistap").getSummary();
        assertEquals("qty=14,amount=150", sums.get(0).getColumnName() + "=" + plain(sums.get(0)) + ","
                + sums.get(1).getColumnName() + "=" + plain(sums.get(1)));
        // No request record is expected to remain once the query has finished.
        assertFalse(QueryServiceHelper.exists("scmc_rpt_request", null));

        // biztype = in keeps only the two "in" rows.
        assertEquals("m1in10.00;m2in5.00;", rows(filtered("biztype", "=", "in").query()));
    }

    @Test
    public void queryRefusedByReportAndTotalRequestLimits() throws Throwable {
        // A request by user 99 on the same configuration fills the report's own limit of 1. The
        // current user's query is then refused with "this report's request count is full (limit
        // 1)".
        DynamicObject other = request(99L, confId);
        DynamicObject conf = BusinessDataServiceHelper.loadSingle(confId, "scmc_report_conf");
        conf.set("reqlimit", 1L);
        SaveServiceHelper.save(new DynamicObject[] { conf });
        try {
            ReportView.open("demo_invrpt").query();
            fail();
        } catch (KDBizException e) {
            assertEquals("此报表的请求数已满（上限 1），请稍后再查询。", e.getMessage());
        }
        // The report limit is set back to 0 and the other request is moved to repconf 1. After
        // that, only the global requestlimit of 1 is expected to refuse the query.
        conf.set("reqlimit", 0L);
        SaveServiceHelper.save(new DynamicObject[] { conf });
        other.set("repconf", 1L);
        SaveServiceHelper.save(new DynamicObject[] { other });
        ReportExample.save("scmc_rpt_param", "id", 1L, "requestlimit", 1L);
        TestData.newParamVersion();
        try {
            ReportView.open("demo_invrpt").query();
            fail();
        } catch (KDBizException e) {
            assertEquals("报表总请求数已满（上限 1），请稍后再查询。", e.getMessage());
        } finally {
            // Deletes every parameter and request record and starts a new parameter version, so
            // later tests see the defaults.
            DeleteServiceHelper.delete("scmc_rpt_param", null);
            DeleteServiceHelper.delete("scmc_rpt_request", null);
            TestData.newParamVersion();
        }
    }

    @Test
    public void funnelFiltersBlockResetAndShownColumnChanges() {
        ReportView view = ReportView.open("demo_invrpt");
        // reset succeeds while there is no funnel filter and fails once a head filter is added. A
        // change of shown dimensions is then rolled back to material,biztype.
        assertTrue(view.invokeOperation("reset").isSuccess());
        view.getQueryParam().getFilter().getHeadFilters().add(new QFilter("material", "=", "m1"));
        assertFalse(view.invokeOperation("reset").isSuccess());
        view.postBack("showkeycols", "unit");
        assertEquals("material,biztype", view.getModel().getValue("showkeycols"));
        // The "reset the funnel filter first" message is expected at index 1, after a first
        // message added earlier in this test.
        assertEquals("请先重置漏斗过滤条件。", view.getMessages().get(1));
    }
}
