/*
 * Tests the column-map form through its view: how choosing a big table fills the map rows, how a
 * source change clears picks, what the field picker offers and writes back, how save stores the
 * rows as JSON and opening rebuilds them, and how modify sets the bill status. The helpers open
 * the form, set both entities, find a row by its big-table column and click a row's source column
 * to get the picker just shown.
 */
package kd.bplat.scmc.report.conf.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bplat.scmc.report.TestData;

public class ReportColMapEditTest {

    private static BaseView open(Object pk, OperationStatus status) {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId("scmc_report_colmap");
        param.setPkId(pk);
        param.setStatus(status);
        // Every open starts in EDIT bill status whatever the operation status; the modify test
        // switches it to VIEW by hand.
        param.setBillStatus(BillOperationStatus.EDIT);
        return BaseView.open(param);
    }

    private static BaseView openMapping(String src) {
        BaseView view = open(null, OperationStatus.ADDNEW);
        // The big table is set before the source so that the rows exist when the source is chosen.
        view.getModel().setValue("repoentity", "demo_invbigtable");
        view.getModel().setValue("srcentity", src);
        return view;
    }

    private static DynamicObjectCollection rows(BaseView view) {
        return view.getModel().getDataEntity().getDynamicObjectCollection("mapentry");
    }

    private static int rowOf(BaseView view, String repoCol) {
        DynamicObjectCollection rows = rows(view);
        for (int i = 0; i < rows.size(); i++) {
            if (repoCol.equals(rows.get(i).getString("repocol"))) {
                return i;
            }
        }
        return -1;
    }

    private static List<String> cols(BaseView view, String key) {
        List<String> cols = new ArrayList<>();
        for (DynamicObject row : rows(view)) {
            cols.add(row.getString(key));
        }
        return cols;
    }

    /** Clicks the row's source column and returns the picker it opened. */
    private static FormShowParameter pick(BaseView view, String repoCol) {
        view.getModel().setEntryCurrentRowIndex("mapentry", rowOf(view, repoCol));
        view.click("srccol");
        List<FormShowParameter> shown = view.getShownForms();
        // The last shown form is the picker just opened by this click.
        return shown.get(shown.size() - 1);
    }

    @Test
    public void reportEntityFillsReplacesAndClearsTheRows() {
        BaseView view = open(null, OperationStatus.ADDNEW);
        view.getModel().setValue("repoentity", "demo_invbigtable");
        // Rows follow the big table's fields in order, one per field, with the field's display
        // name in repocol_name.
        assertEquals("[material, biztype, unit, qty, amount, remark]", cols(view, "repocol").toString());
        assertEquals("计量单位", rows(view).get(2).getString("repocol_name"));
        // Another entity replaces the rows rather than adding to them, and a null entity leaves
        // none.
        view.getModel().setValue("repoentity", "demo_adjbill");
        assertEquals("[billno, material, qty]", cols(view, "repocol").toString());
        view.getModel().setValue("repoentity", null);
        assertTrue(rows(view).isEmpty());
    }

    @Test
    public void sourceEntityChangeClearsSourceColumns() {
        BaseView view = openMapping("demo_inbill");
        view.closeShownForm(pick(view, "qty"), "qty");
        // Changing the source clears the pick's column, path and name on the row.
        view.getModel().setValue("srcentity", "demo_adjbill");
        DynamicObject row = rows(view).get(rowOf(view, "qty"));
        assertNull(row.get("srccol"));
        assertNull(row.get("fullsrccol"));
        assertNull(row.get("srccol_name"));
    }

    @Test
    public void sourcePickerOffersMatchingFieldsAndSetsThePath() {
        BaseView view = openMapping("demo_inbill");
        FormShowParameter picker = pick(view, "qty");
        assertEquals("botp_selectfield", picker.getFormId());
        assertEquals(ShowType.Modal, picker.getOpenStyle().getShowType());
        JSONObject tree = JSON.parseObject((String) picker.getCustomParams().get("treenodes"));
        // The qty picker offers the id and the entry's qty and amount but not billno or unit,
        // while the biztype picker below lists those too.
        assertEquals("[{\"children\":[],\"id\":\"id\",\"text\":\"ID\"},{\"children\":[{\"children\":[],\"id\":\"qty\","
                + "\"text\":\"数量\"},{\"children\":[],\"id\":\"amount\",\"text\":\"金额\"}],\"id\":\"billentry\","
                + "\"text\":\"物料明细\"}]", tree.getJSONArray("children").toJSONString());

        view.closeShownForm(picker, "qty");
        int row = rowOf(view, "qty");
        assertEquals("qty", view.getModel().getValue("srccol", row));
        // The path puts the entry name first, as ColMapUtil.getFullCol builds it, and the name
        // joins the entry and field display names.
        assertEquals("billentry.qty", view.getModel().getValue("fullsrccol", row));
        assertEquals("物料明细.数量", view.getModel().getValue("srccol_name", row));

        // Closing with no value leaves the earlier pick in place.
        view.closeShownForm(pick(view, "qty"), null);
        assertEquals("billentry.qty", view.getModel().getValue("fullsrccol", row));

        String comboTree = (String) pick(view, "biztype").getCustomParams().get("treenodes");
        assertTrue(comboTree.contains("billno") && comboTree.contains("\"unit\"") && comboTree.contains("qty"));
    }

    @Test
    public void sourcePickerRefusesAReportFieldMissingFromItsEntity() {
        BaseView view = openMapping("demo_inbill");
        // Row 0 is renamed to a column that demo_inbill lacks, so the picker must refuse with a
        // business error naming it.
        view.getModel().setValue("repocol", "gone", 0);
        try {
            pick(view, "gone");
            fail();
        } catch (KDBizException e) {
            assertTrue(e.getMessage().contains("gone"));
        }
    }

    @Test
    public void clearingSourceColumnClearsItsNameAndPath() {
        BaseView view = openMapping("demo_inbill");
        view.closeShownForm(pick(view, "amount"), "amount");
        int row = rowOf(view, "amount");
        // An empty source column clears the derived name and path to null.
        view.getModel().setValue("srccol", "", row);
        assertNull(view.getModel().getValue("srccol_name", row));
        assertNull(view.getModel().getValue("fullsrccol", row));
    }

    @Test
    public void saveWritesTheEntryAsJsonAndRebuildsIt() {
        BaseView view = openMapping("demo_inbill");
        view.closeShownForm(pick(view, "qty"), "qty");
        view.getModel().setValue("defval", "A", rowOf(view, "biztype"));
        assertTrue(view.invokeOperation("save").isSuccess());
        IDataModel model = view.getModel();
        DynamicObject saved = BusinessDataServiceHelper.loadSingle(model.getDataEntity().getPkValue(), "scmc_report_colmap");
        JSONObject info = JSON.parseObject(saved.getString("mapinfo_tag"));
        // The JSON arrays follow the row order, so each one is read at the row's index.
        assertEquals(cols(view, "repocol"), info.getJSONArray("repocol").toJavaList(String.class));
        assertEquals("billentry.qty", info.getJSONArray("fullsrccol").getString(rowOf(view, "qty")));
        assertEquals("A", info.getJSONArray("defval").getString(rowOf(view, "biztype")));
        // After save the name is still shown and the model is unchanged, so rebuilding the entry
        // does not mark the form as changed.
        assertEquals("物料明细.数量", model.getValue("srccol_name", rowOf(view, "qty")));
        assertFalse(model.getDataChanged());
    }

    @Test
    public void openingRebuildsTheEntryFromJson() {
        DynamicObject map = BusinessDataServiceHelper.newDynamicObject("scmc_report_colmap");
        map.set("repoentity", TestData.ref("demo_invbigtable"));
        map.set("srcentity", TestData.ref("demo_inbill"));
        // The stored JSON repeats qty, names a column the big table lacks and gives srccol rather
        // than fullsrccol.
        map.set("mapinfo_tag", "{\"repocol\":[\"qty\",\"gone\",\"qty\"],\"srccol\":[\"qty\",\"x\",\"amount\"],"
                + "\"defval\":[null,\"1\",\"2\"]}");
        SaveServiceHelper.save(new DynamicObject[] { map });
        BaseView view = open(map.getPkValue(), OperationStatus.EDIT);
        assertEquals("qty", cols(view, "repocol").get(0));
        // Opening keeps the first qty entry as row 0, drops gone and the second qty, and adds a
        // row for each other big-table column, six rows in all.
        assertEquals("[amount, biztype, material, qty, remark, unit]", new TreeSet<>(cols(view, "repocol")).toString());
        assertEquals("[qty, null, null, null, null, null]", cols(view, "srccol").toString());
        // The display name is derived again from the stored source column on open.
        assertEquals("物料明细.数量", rows(view).get(0).getString("srccol_name"));
        assertEquals("计量单位", rows(view).get(rowOf(view, "unit")).getString("repocol_name"));
        assertFalse(view.getModel().getDataChanged());
    }

    @Test
    public void modifyPutsAFormOpenedForEditingBackIntoEdit() {
        BaseView view = openMapping("demo_inbill");
        view.invokeOperation("save");
        Object pk = view.getModel().getDataEntity().getPkValue();
        BaseView edit = open(pk, OperationStatus.EDIT);
        edit.setBillStatus(BillOperationStatus.VIEW);
        edit.invokeOperation("modify");
        // A form opened in EDIT goes back to EDIT on modify, while one opened in VIEW stays in
        // VIEW.
        assertEquals(BillOperationStatus.EDIT, edit.getBillStatus());
        BaseView viewOnly = open(pk, OperationStatus.VIEW);
        viewOnly.setBillStatus(BillOperationStatus.VIEW);
        viewOnly.invokeOperation("modify");
        assertEquals(BillOperationStatus.VIEW, viewOnly.getBillStatus());
    }
}
