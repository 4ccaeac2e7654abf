/*
 * List plugin for report configurations. The clone-popup operation checks that exactly one row is
 * selected, loads its configuration and report, and looks for any non-preset configuration of the
 * same report. If one exists the operation is cancelled and a Yes/No confirmation is shown; Yes,
 * or no such configuration, invokes the real clone operation. Enable, disable and clone each
 * refresh the list afterwards.
 */
package kd.bplat.scmc.report.conf.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.common.IReportConf;

/**
 * @desc 报表配置列表界面
 */
public class ReportConfList extends AbstractListPlugin {

	/**
	 * Callback id that links the confirmation dialog to confirmCallBack; other dialogs' results
	 * are ignored.
	 */
	private static final String CLONE_CONF_CALLBACK = "cloneConfCallback";
	
	@Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		
		super.beforeDoOperation(e);
		
		// Only the clone-popup operation is handled here; other operations pass through unchanged.
		String key = ((AbstractOperate) e.getSource()).getOperateKey();
		switch(key) {
		case IReportConf.OP_clone_conf_pop:
			this.cloneConfPop(e);
			break;
		}
		
	}

	private void cloneConfPop(BeforeDoOperationEventArgs e) {

		ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
		// No selection, an unloadable configuration or one without a report all end silently.
		if(selectedRows == null || selectedRows.size() == 0) {
			return;
		}
		if(selectedRows.size() > 1) {
			this.getView().showMessage(ResManager.loadKDString("不支持批量操作，请选择一行数据。", "SBS-W-871168", "mpscmm-mscommon-report"));
			return;
		}
		
		Object pkValue = selectedRows.get(0).getPrimaryKeyValue();
		DynamicObject conf = BusinessDataServiceHelper.loadSingle(pkValue, IReportConf.P_name);
		if(conf == null) {
			return;
		}
		DynamicObject report = conf.getDynamicObject(IReportConf.F_report);
		if(report == null) {
			return;
		}
		
		Object reportId = report.getPkValue();
		QFilter reportFilter = new QFilter(IReportConf.F_report, "=", reportId);
		QFilter sysdataFilter = new QFilter(IReportConf.F_sysdata, "!=", "1");
		// The selected configuration itself counts when its sysdata is not "1".
		boolean hasNonPresetConfig = QueryServiceHelper.exists(IReportConf.P_name, new QFilter[]{reportFilter, sysdataFilter});
		if(hasNonPresetConfig) {
			// Cancelling here keeps the clone from running until the user answers the dialog.
			e.setCancel(true);//取消当前操作，确认后再执行克隆
			this.getView().showConfirm(ResManager.loadKDString("1、当前报表已存在配置，建议直接在现有配置中修改。\n"
							+ "2、克隆\"报表数据源配置\"将同步复制关联的\"报表字段映射配置\"，是否继续？", "SBS-C-708716", "mpscmm-mscommon-report"),
					MessageBoxOptions.YesNo, new ConfirmCallBackListener(CLONE_CONF_CALLBACK, this));
		} else {
			this.getView().invokeOperation(IReportConf.OP_clone_conf);
		}
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent e) {
		super.confirmCallBack(e);
		if(!CLONE_CONF_CALLBACK.equals(e.getCallBackId())) {
			return;
		}
		if(MessageBoxResult.Yes.equals(e.getResult())) {
			this.getView().invokeOperation(IReportConf.OP_clone_conf);
		}
	}

	@Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        switch (key) {
            case IReportConf.OP_disable:
                //禁用后刷新界面
                this.refresh();
                break;
            case IReportConf.OP_enable:
                //启用后刷新界面
                this.refresh();
                break;
            case IReportConf.OP_clone_conf:
            	this.refresh();
            	break;
        }
    }

    private void refresh() {
        IListView view = (IListView) this.getView();
        view.refresh();
    }

}
