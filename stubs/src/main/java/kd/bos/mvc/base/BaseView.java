// Stand-in for the platform: the view of an opened form. It builds the model, controls and plug-ins
// from the form's metadata, runs the form's events and operations, and records what it shows so that
// the caller, playing the user, can read it and answer.
package kd.bos.mvc.base;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.property.ComboProp;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.PageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportList;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class BaseView {
    protected final MainEntityType type;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormShowParameter showParameter;
    private final BaseModel model;
    private final Map<String, Control> controls = new HashMap<>();
    private final PageCache pageCache = new PageCache();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private final List<String> messages = new ArrayList<>();
    private ConfirmCallBackListener confirmListener;
    private BillOperationStatus billStatus;

    protected BaseView(FormShowParameter showParameter, String pluginsKey) {
        this.showParameter = showParameter;
        type = EntityMetadataCache.getDataEntityType(showParameter.getFormId());
        model = new BaseModel(type, plugins);
        for (IDataEntityProperty p : type.getAllFields().values()) {
            if (p instanceof ComboProp) {
                controls.put(p.getName(), new ComboEdit(p.getName()));
            }
        }
        JSONObject cs = type.getMeta().getJSONObject("controls");
        for (String key : cs == null ? new JSONObject().keySet() : cs.keySet()) {
            controls.put(key, "filtergrid".equals(cs.get(key)) ? new FilterGrid(key) : new ReportList(key));
        }
        JSONArray ps = type.getMeta().getJSONArray(pluginsKey);
        for (Object name : ps == null ? new JSONArray() : ps) {
            AbstractFormPlugin plugin = newInstance(name);
            plugin.setView(this);
            plugins.add(plugin);
        }
    }

    /** Opens the form of param's form id for its record (a new one when it has no pk). */
    public static BaseView open(BaseShowParameter param) {
        BaseView view = new BaseView(param, "plugins");
        view.billStatus = BillOperationStatus.values()[param.getBillStatusValue()];
        view.load(param.getPkId());
        return view;
    }

    @SuppressWarnings("unchecked")
    public static <T> T newInstance(Object className) {
        try {
            return (T) Class.forName(className.toString()).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new KDException(e.toString());
        }
    }

    protected void load(Object pkId) {
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.registerListener(e);
        }
        if (pkId == null) {
            model.setData(new DynamicObject(type));
            for (AbstractFormPlugin p : plugins) {
                p.afterCreateNewData(e);
            }
        } else {
            model.setData(BusinessDataServiceHelper.loadSingle(pkId, type.getName()));
        }
        for (AbstractFormPlugin p : plugins) {
            p.beforeBindData(e);
        }
    }

    /**
     * beforeDoOperation (a cancel stops it), the operation plug-ins from metadata, the operation's
     * own work (save stores the records), then afterDoOperation.
     */
    public OperationResult invokeOperation(String key) {
        JSONObject ops = type.getMeta().getJSONObject("operations");
        if (ops == null || !ops.containsKey(key)) {
            throw new KDException("No operation " + key + " on " + type.getName());
        }
        AbstractOperate op = new AbstractOperate(key);
        OperationResult result = new OperationResult();
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op);
        for (AbstractFormPlugin p : plugins) {
            p.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            return result;
        }
        // Each operation plug-in gets only `onPreparePropertys` and `beginOperationTransaction`,
        // and no validators run. The platform raises more operation events, such as
        // `beforeExecuteOperationTransaction`, `endOperationTransaction` and
        // `afterExecuteOperationTransaction`.
        DynamicObject[] datas = getOperationData();
        for (Object name : ops.getJSONArray(key)) {
            AbstractOperationServicePlugIn opPlugin = newInstance(name);
            opPlugin.onPreparePropertys(new PreparePropertysEventArgs());
            opPlugin.beginOperationTransaction(new BeginOperationTransactionArgs(key, datas));
        }
        // Only `save` writes to the store, so other operations such as `delete` leave stored
        // records as they were; on the platform, `delete` removes them.
        if ("save".equals(key)) {
            SaveServiceHelper.save(datas);
        }
        result.setSuccess(true);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, result);
        for (AbstractFormPlugin p : plugins) {
            p.afterDoOperation(after);
        }
        return result;
    }

    protected DynamicObject[] getOperationData() {
        return new DynamicObject[] { model.getDataEntity() };
    }

    public IDataModel getModel() {
        return model;
    }

    public PageCache getPageCache() {
        return pageCache;
    }

    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, Control::new);
    }

    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    /** The user's click on a control. */
    public void click(String key) {
        getControl(key).click();
    }

    /** A value the user typed into a field. */
    public void postBack(String key, Object value) {
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(key, value);
        for (AbstractFormPlugin p : plugins) {
            p.beforeFieldPostBack(e);
        }
        if (!e.isCancel()) {
            model.setValue(key, value);
        }
    }

    /**
     * The parameter is only recorded for the caller to read; unlike the platform, no form opens.
     */
    public void showForm(FormShowParameter param) {
        shownForms.add(param);
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    /** The user closes a shown form; its close callback gets the return data. */
    public void closeShownForm(FormShowParameter param, Object returnData) {
        shownForms.remove(param);
        CloseCallBack cb = param.getCloseCallBack();
        if (cb != null) {
            cb.getPlugin().closedCallBack(new ClosedCallBackEvent(cb.getActionId(), returnData));
        }
    }

    /**
     * The text is only appended to `messages` and nothing is displayed, unlike the platform, where
     * the user sees it.
     */
    public void showMessage(String msg) {
        messages.add(msg);
    }

    public void showTipNotification(String msg) {
        messages.add(msg);
    }

    /**
     * Only the text and listener are kept. The listener's plug-in is called back when
     * `answerConfirm` is invoked, rather than when a user clicks a button in a displayed box.
     */
    public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
        messages.add(msg);
        confirmListener = listener;
    }

    /** The user answers the open confirm box. */
    public void answerConfirm(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmListener = null;
        listener.getPlugin().confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    /** Messages, tips and confirm texts shown so far. */
    public List<String> getMessages() {
        return messages;
    }

    /**
     * The body is empty in this stub, while the platform's `updateView` refreshes what the client
     * shows for that key.
     */
    public void updateView(String key) {
    }

    public BillOperationStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillOperationStatus billStatus) {
        this.billStatus = billStatus;
    }
}
