/*
 * Edit plugin for a column-mapping record that pairs each field of a report entity (repoentity)
 * with a column of a source entity (srcentity). The rows exist only on screen: bindMapInfo
 * rebuilds them before binding and after save from the JSON in mapinfo_tag, and parseMapInfo
 * writes them back into that JSON before each save. Changing the report entity rebuilds one row
 * per field, changing the source entity clears every row's source column, and clicking srccol
 * opens the "botp_selectfield" dialog over the source entity's property tree. closedCallBack then
 * writes the chosen column into the current row. PARSE_COLS is the shared list of entry fields
 * both directions use.
 */
package kd.bplat.scmc.report.conf.form;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bplat.scmc.report.common.IReportColMap;
import kd.bplat.scmc.report.util.FormUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * @title 报表字段映射配置编辑界面
 */
public class ReportColMapEdit extends AbstractBasePlugIn {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);

        // Without this registration click() would not receive clicks on the srccol control.
        addClickListeners("srccol");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);

        Control button = (Control) evt.getSource();
        switch (button.getKey()) {
            case "srccol":
                this.clickSrcCol();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the source entity's property tree with options taken from the current row's report
     * column, then shows it for selection.
     */
    private void clickSrcCol() {
        IDataModel model = this.getModel();
        MainEntityType srcEntityType = ColMapUtil.getMainEntityType(model, IReportColMap.F_src_entity);
        MainEntityType repoEntityType = ColMapUtil.getMainEntityType(model, IReportColMap.F_repo_entity);

        // The dialog's result is written by callBack4SrcCol to whichever row is current when it
        // closes, not to a row remembered here.
        int rowIndex = model.getEntryCurrentRowIndex(IReportColMap.E_map_entry);
        String repoCol = (String) this.getModel().getValue(IReportColMap.EF_repo_col, rowIndex);
        PropTreeBuildOption ops = this.getColMatchTreeOp(repoEntityType, repoCol);
        TreeNode srcBillNode = FormTreeBuilder.buildDynamicPropertyTree(srcEntityType, ops);

        this.showSelectFieldForm(srcBillNode, IReportColMap.EF_src_col);
    }

    /**
     * The tree travels as JSON in the "treenodes" custom parameter, and the close callback's
     * action id is sourceCtrlKey, which closedCallBack uses to route the result.
     */
    private void showSelectFieldForm(TreeNode srcBillNode, String sourceCtrlKey) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        String nodesJson = SerializationUtils.toJsonString(srcBillNode);
        showParameter.getCustomParams().put("treenodes", nodesJson);
        showParameter.setCloseCallBack(new CloseCallBack(this, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(showParameter);
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        Object returnData = e.getReturnData();
        // Null return data means the dialog closed without a choice, so nothing changes.
        if (returnData == null) {
            return;
        }
        String actionId = e.getActionId();
        switch (actionId) {
            case IReportColMap.EF_src_col:
                this.callBack4SrcCol(actionId, (String) returnData);
                break;
            default:
                break;
        }
    }

    /**
     * Blank selections are ignored; otherwise the raw key, the value from ColMapUtil.getFullCol
     * and the display text from getColFullName are set on the row together.
     */
    private void callBack4SrcCol(String colFlag, String returnCol) {
        if (StringUtils.isBlank(returnCol)) {
            return;
        }
        IDataModel model = this.getModel();
        MainEntityType srcEntity = ColMapUtil.getMainEntityType(model, IReportColMap.F_src_entity);
        int row = model.getEntryCurrentRowIndex(IReportColMap.E_map_entry);
        // changedSrcCol clears the two companion fields only when the value is blank, so these
        // non-blank writes stand.
        model.setValue(IReportColMap.EF_src_col, returnCol, row);
        model.setValue(IReportColMap.EF_full_src_col, ColMapUtil.getFullCol(srcEntity, returnCol), row);
        model.setValue(IReportColMap.EF_src_col + IReportColMap.SUFFIX_NAME,
                ColMapUtil.getColFullName(srcEntity, returnCol), row);
    }

    /**
     * An unknown report column raises a business error naming the entity alias and the column.
     */
    private PropTreeBuildOption getColMatchTreeOp(MainEntityType entity, String targetCol) {
        IDataEntityProperty pro = entity.findProperty(targetCol);
        if (pro == null) {
            String entityName = entity.getAlias();
            throw new KDBizException(ResManager.loadKDString("实体对象“{0}”中不存在属性“{1}”,请检查元数据是否设计正确。", "ReportColMapEdit_0", "mpscmm-mscommon-report",
                    entityName, targetCol));
        }
        PropTreeBuildOption ops = new PropTreeBuildOption();
        // Combo fields are not passed as the matched property; every other property is, and the
        // primary key field is always included in the tree.
        if (!(pro instanceof ComboProp)) {
            ops.setMatchedProperty(pro);
        }
        ops.setIncludePKField(true);

        return ops;
    }

    /**
     * Rebuilding rows marks the model changed; resetting the flag afterwards stops a freshly
     * opened form from counting as an unsaved edit.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);

        //根据映射信息绑定分录数据
        this.bindMapInfo();
        
        this.getModel().setDataChanged(false);
    }

    /**
     * The JSON holds parallel arrays keyed by PARSE_COLS, so index i across them is one row; e.g.
     * {"repocol":["qty","price"],"srccol":["baseqty",""]} gives a qty row mapped to baseqty and a
     * price row with no source and no source display text.
     */
    private void bindMapInfo() {
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity(true);
        String info = data.getString(IReportColMap.F_map_info_tag);
        DynamicObject repoEntity = data.getDynamicObject(IReportColMap.F_repo_entity);
        DynamicObject srcEntity = data.getDynamicObject(IReportColMap.F_src_entity);
        // Without both entities and stored JSON the existing rows are left as they are.
        if (repoEntity == null || srcEntity == null || StringUtils.isBlank(info)) {
            return;
        }
        JSONObject mapInfo = JSONObject.parseObject(info);
        MainEntityType repoEntityType = MetadataServiceHelper.getDataEntityType(repoEntity.getString("id"));
        MainEntityType srcEntityType = MetadataServiceHelper.getDataEntityType(srcEntity.getString("id"));
        // A copy of the report entity's fields: each matched column is removed as it is seen, so
        // what remains are fields with no stored row, and a repeated repocol finds nothing on its
        // second visit and is dropped.
        Map<String, IDataEntityProperty> cols = new HashMap<>(repoEntityType.getAllFields());
        DynamicObjectCollection rows = data.getDynamicObjectCollection(IReportColMap.E_map_entry);
        rows.clear();
        String repoCol = null;
        IDataEntityProperty pro = null;
        String srcCol = null;
        DynamicObject row = null;
        JSONArray vals = null;
        // The length of the repocol array fixes the row count; every other array is read at the
        // same index.
        JSONArray colInfos = mapInfo.getJSONArray(IReportColMap.EF_repo_col);
        List<DynamicObject> createRows = new ArrayList<>(colInfos.size());
        int len = colInfos.size();
        for (int i = 0; i < len; i++) {
            row = rows.addNew();
            for (String colName : ReportColMapEdit.PARSE_COLS) {
                vals = mapInfo.getJSONArray(colName);
                // An array absent from the JSON leaves that field unset on every row.
                if (vals != null) {
                    row.set(colName, vals.getString(i));
                }
            }
            // 补充辅助的全名称
            repoCol = row.getString(IReportColMap.EF_repo_col);
            pro = cols.remove(repoCol);
            if (pro != null) {
                row.set(IReportColMap.EF_repo_col + IReportColMap.SUFFIX_NAME, pro.getDisplayName().getLocaleValue());
                srcCol = row.getString(IReportColMap.EF_src_col);
                if (StringUtils.isNotBlank(srcCol)) {
                    row.set(IReportColMap.EF_src_col + IReportColMap.SUFFIX_NAME,
                            ColMapUtil.getColFullName(srcEntityType, srcCol));
                }
                createRows.add(row);
            }
        }
        // 目的是删除不存在的字段映射信息
        rows.clear();
        rows.addAll(createRows);

        // Fields with no stored mapping are appended as rows holding only the column and its
        // display name, in HashMap iteration order rather than entity order.
        for (Entry<String, IDataEntityProperty> col : cols.entrySet()) {
            row = rows.addNew();
            row.set(IReportColMap.EF_repo_col, col.getKey());
            row.set(IReportColMap.EF_repo_col + IReportColMap.SUFFIX_NAME, col.getValue().getDisplayName()
                    .getLocaleValue());
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String name = e.getProperty().getName();
        switch (name) {
            case IReportColMap.F_repo_entity:
                this.changedRepoEntity(e);
                break;
            case IReportColMap.F_src_entity:
                this.changedSrcEntity(e);
                break;
            case IReportColMap.EF_src_col:
                this.changedSrcCol(e);
                break;
            default:
                break;
        }
    }

	/**
	 * Uses the first change-set entry's row; clearing the source column also clears its display
	 * text and full column so neither describes a mapping that is gone.
	 */
	private void changedSrcCol(PropertyChangedArgs e) {
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		IDataModel model = this.getModel();
		String val = (String) model.getValue(IReportColMap.EF_src_col, rowIndex);
		if (StringUtils.isBlank(val)) {
			model.setValue(IReportColMap.EF_src_col + IReportColMap.SUFFIX_NAME, null, rowIndex);
			model.setValue(IReportColMap.EF_full_src_col, null, rowIndex);
		}
	}

	/**
	 * Every row keeps its report column but loses its source mapping, since old keys belong to the
	 * previous entity; the values are set on the data objects directly, so the grid needs
	 * updateView to show them.
	 */
	private void changedSrcEntity(PropertyChangedArgs e) {
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection mapRows = data.getDynamicObjectCollection(IReportColMap.E_map_entry);
        for (DynamicObject row : mapRows) {
            row.set(IReportColMap.EF_src_col, null);
            row.set(IReportColMap.EF_full_src_col, null);
            row.set(IReportColMap.EF_src_col + IReportColMap.SUFFIX_NAME, null);
        }

        this.getView().updateView(IReportColMap.E_map_entry);
    }

	/**
	 * Metadata lookup failures surface as a business error with the same message; a null type or
	 * an entity without fields leaves the entry empty.
	 */
	private void initColsEntry(String repoEntity) {
		IDataModel model = this.getModel();
		
		MainEntityType type = null;
		try {
			type = MetadataServiceHelper.getDataEntityType(repoEntity);
		} catch (KDException e) {
			throw new KDBizException(e.getMessage());
		}
		
		if (type == null) {
			return;
		}

		Map<String, IDataEntityProperty> cols = type.getAllFields();
		if (cols.isEmpty()) {
			return;
		}
		// batchCreateNewEntryRow returns the new rows' indexes, and i walks them in step with the
		// field iteration.
		int[] indexes = model.batchCreateNewEntryRow(IReportColMap.E_map_entry, cols.size());
		int i = 0;
		for (Entry<String, IDataEntityProperty> col : cols.entrySet()) {
			model.setValue(IReportColMap.EF_repo_col, col.getKey(), indexes[i]);
			model.setValue(IReportColMap.EF_repo_col + IReportColMap.SUFFIX_NAME, col.getValue()
					.getDisplayName().getLocaleValue(), indexes[i]);
			i++;
		}
	}

    /**
     * Old rows are always deleted first; a cleared report entity leaves the entry empty.
     */
    private void changedRepoEntity(PropertyChangedArgs e) {
        IDataModel model = this.getModel();
        DynamicObject data = model.getDataEntity();
        DynamicObject repoEntity = data.getDynamicObject(IReportColMap.F_repo_entity);
        model.deleteEntryData(IReportColMap.E_map_entry);
        if (repoEntity != null) {
            this.initColsEntry(repoEntity.getString("id"));
        }
        
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        String opKey = FormUtil.getOpKey(e);
        switch (opKey) {
            case IReportColMap.OP_SAVE:
                this.parseMapInfo();
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String opKey = e.getOperateKey();
        switch (opKey) {
            case IReportColMap.OP_SAVE:
                // Save is followed by a rebind from the saved JSON.
                this.afterSave();
                break;
            case IReportColMap.OP_MODIFY:
            	// After a successful modify on a form opened in edit status whose bill status
            	// value is EDIT, the view's bill status is set to EDIT.
            	if (this.getView().getFormShowParameter() instanceof BaseShowParameter
                        && e.getOperationResult() != null && e.getOperationResult().isSuccess()) {
                    BaseShowParameter fsp = (BaseShowParameter) this.getView().getFormShowParameter();
                    if (fsp.getStatus() == OperationStatus.EDIT) {
                        if (fsp.getBillStatusValue() == BillOperationStatus.EDIT.getValue()) {
                            ((BaseView) this.getView()).setBillStatus(BillOperationStatus.EDIT);
                        }
                    }
                }
            default:
            	break;
        }
    }

    /**
     * Rebinding drops rows for fields that no longer exist and appends unmapped ones, then the
     * grid is refreshed and the change flag cleared.
     */
    private void afterSave() {
        // 重新绑定映射信息并刷新分录
        this.bindMapInfo();

        this.getView().updateView(IReportColMap.E_map_entry);
        this.getModel().setDataChanged(false);
    }

    /**
     * Both parseMapInfo and bindMapInfo use this list, so a field is kept across save only if it
     * is listed here; display-name fields are not stored and are recomputed on bind.
     */
    private static final String[] PARSE_COLS = { IReportColMap.EF_repo_col, IReportColMap.EF_src_col,
            IReportColMap.EF_full_src_col, IReportColMap.EF_def_val, IReportColMap.EF_remark };

    /**
     * Builds one JSONArray per listed field holding that field's value for every row in row order,
     * so with two rows each array has length two.
     */
    private void parseMapInfo() {
        DynamicObject data = this.getModel().getDataEntity(true);
        DynamicObjectCollection colSettings = data.getDynamicObjectCollection(IReportColMap.E_map_entry);
        JSONObject colInfo = new JSONObject();
        JSONArray vals = null;
        for (String col : PARSE_COLS) {
            vals = new JSONArray(colSettings.size());
            colInfo.put(col, vals);
            for (DynamicObject row : colSettings) {
                vals.add(row.getString(col));
            }
        }
        this.getModel().setValue(IReportColMap.F_map_info_tag, colInfo.toJSONString());
    }
}
