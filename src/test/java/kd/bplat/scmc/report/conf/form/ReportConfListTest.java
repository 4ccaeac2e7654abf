/*
 * Drives the report-configuration list through ListView. Each test stores configuration records,
 * selects rows with listWith, invokes a list operation (cloneconfpop, enable or disable), then
 * checks the stored records, the list's messages and the refreshed rows. Records are read back
 * from the store through confsOf and status, not from the in-memory objects, so each assertion
 * sees what the operation saved. When cloning raises a confirmation, the test calls answerConfirm
 * after invokeOperation, and only that answer decides whether the copy is made.
 */
package kd.bplat.scmc.report.conf.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.MessageBoxResult;
import kd.bos.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.TestData;

public class ReportConfListTest {

    /**
     * Loads the configurations whose report field equals the given name, selecting only the id.
     * The clone test takes element 1 as the copy, so it depends on the order of the returned
     * records.
     */
    private static DynamicObject[] confsOf(String report) {
        return BusinessDataServiceHelper.load("scmc_report_conf", "id", new QFilter("report", "=", report).toArray());
    }

    /**
     * Reloads the record by primary key, so the status comes from the store rather than from the
     * object the test built before the operation ran.
     */
    private static String status(DynamicObject conf) {
        return BusinessDataServiceHelper.loadSingle(conf.getPkValue(), "scmc_report_conf").getString("status");
    }

    /**
     * Opens a fresh list and selects the given records by primary key. Called with no arguments it
     * selects nothing, which the single-row test uses.
     */
    private static ListView listWith(DynamicObject... confs) {
        ListView list = ListView.open("scmc_report_conf");
        Object[] pks = new Object[confs.length];
        for (int i = 0; i < confs.length; i++) {
            pks[i] = confs[i].getPkValue();
        }
        list.select(pks);
        return list;
    }

    @Test
    public void clonePresetConfigAtOnceWithItsColumnMap() {
        // A preset column map (sysdata true) is saved first so that the configuration's source
        // entry can reference it. The clone is expected to copy this map as well.
        DynamicObject map = BusinessDataServiceHelper.newDynamicObject("scmc_report_colmap");
        map.set("number", "map_clone");
        map.set("sysdata", true);
        SaveServiceHelper.save(new DynamicObject[] { map });
        DynamicObject conf = TestData.conf("rpt_clone", "big", "1");
        conf.set("sysdata", true);
        conf.getDynamicObjectCollection("srcentry").addNew().set("colmap", map);
        SaveServiceHelper.save(new DynamicObject[] { conf });

        ListView list = listWith(conf);
        list.invokeOperation("cloneconfpop");
        assertTrue(list.getMessages().isEmpty());
        DynamicObject copy = confsOf("rpt_clone")[1];
        assertEquals(conf.getPkValue(), copy.get("srcconfid"));
        // The copy is expected to carry the original's number plus the suffix _1, to start at
        // status "0", and to be no longer preset.
        assertEquals(conf.getString("number") + "_1", copy.getString("number"));
        assertEquals("0", copy.getString("status"));
        assertFalse(copy.getBoolean("sysdata"));
        // The copy's column map is reloaded by its own pk. It must be a different record from the
        // original map, numbered map_clone_1, with sysdata off.
        DynamicObject mapCopy = BusinessDataServiceHelper.loadSingle(
                copy.getDynamicObjectCollection("srcentry").get(0).getDynamicObject("colmap").getPkValue(), "scmc_report_colmap");
        assertNotEquals(map.getPkValue(), mapCopy.getPkValue());
        assertEquals("map_clone_1", mapCopy.getString("number"));
        assertFalse(mapCopy.getBoolean("sysdata"));
        // The list is expected to show the new row without being reopened.
        assertTrue(list.getRows().stream().anyMatch(r -> r.getPkValue().equals(copy.getPkValue())));
    }

    @Test
    public void cloneAsksWhenAnOwnConfigExistsAndRunsOnlyOnYes() {
        // Unlike the first test, sysdata is left unset here, and the clone is expected to ask
        // first with a message containing 是否继续 ("continue?").
        DynamicObject conf = TestData.conf("rpt_ask", "big", "1");
        ListView list = listWith(conf);
        list.invokeOperation("cloneconfpop");
        assertTrue(list.getMessages().get(0).contains("是否继续"));
        // Answering No must leave one record. A second invoke answered Yes creates the copy, which
        // brings the count to 2.
        list.answerConfirm(MessageBoxResult.No);
        assertEquals(1, confsOf("rpt_ask").length);
        list.invokeOperation("cloneconfpop");
        list.answerConfirm(MessageBoxResult.Yes);
        assertEquals(2, confsOf("rpt_ask").length);
        // The list's rows must match those of a newly opened list, so the list is expected to
        // reload after cloning.
        assertEquals(list.getRows().size(), ListView.open("scmc_report_conf").getRows().size());
    }

    @Test
    public void cloneNeedsExactlyOneRow() {
        DynamicObject a = TestData.conf("rpt_rows", "big", "1");
        DynamicObject b = TestData.conf("rpt_rows", "big", "0");
        // With no row selected the operation is expected to show no message at all. Two selected
        // rows give the message "batch operation not supported, select one row".
        ListView none = listWith();
        none.invokeOperation("cloneconfpop");
        ListView two = listWith(a, b);
        two.invokeOperation("cloneconfpop");
        assertTrue(none.getMessages().isEmpty());
        assertEquals("不支持批量操作，请选择一行数据。", two.getMessages().get(0));
        // Neither call may create a copy, so the count stays at the two records made above.
        assertEquals(2, confsOf("rpt_rows").length);
    }

    @Test
    public void enableKeepsOneEnabledConfigPerReportAndDisableDisables() {
        // Two configurations share rpt_on and one belongs to rpt_on_2. Enabling other must turn
        // old to "0", so one report keeps one enabled configuration, while the rpt_on_2 record
        // stays at "1".
        DynamicObject old = TestData.conf("rpt_on", "big", "1");
        DynamicObject other = TestData.conf("rpt_on", "big", "0");
        DynamicObject elsewhere = TestData.conf("rpt_on_2", "big", "1");
        ListView list = listWith(other);
        list.invokeOperation("enable");
        assertEquals("1", status(other));
        assertEquals("0", status(old));
        assertEquals("1", status(elsewhere));
        // The list row for other must already show status 1 after the operation.
        assertTrue(list.getRows().stream().anyMatch(r -> r.getPkValue().equals(other.getPkValue())
                && "1".equals(r.getString("status"))));

        // Disable is run on a two-row selection that spans two reports, and both records must end
        // at "0".
        list = listWith(other, elsewhere);
        list.invokeOperation("disable");
        assertEquals("0", status(other));
        assertEquals("0", status(elsewhere));
        // Only other's rows are checked for status 0. Any other row passes whatever its status.
        assertTrue(list.getRows().stream().allMatch(r -> !r.getPkValue().equals(other.getPkValue())
                || "0".equals(r.getString("status"))));
    }
}
