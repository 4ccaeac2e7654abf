// Stand-in for the platform: the list of an entity's stored records, with its list plug-ins;
// operations run on the selected records.
package kd.bos.list;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.mvc.base.BaseView;
import kd.bos.orm.MemStore;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ListView extends BaseView implements IListView {
    private final ListSelectedRowCollection selectedRows = new ListSelectedRowCollection();
    private List<DynamicObject> rows;

    private ListView(FormShowParameter param) {
        super(param, "listPlugins");
    }

    public static ListView open(String entity) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(entity);
        ListView view = new ListView(param);
        for (AbstractFormPlugin p : view.plugins) {
            p.registerListener(new EventObject(view));
        }
        view.refresh();
        return view;
    }

    /** The user selects these records. */
    public void select(Object... pks) {
        selectedRows.clear();
        for (Object pk : pks) {
            selectedRows.add(new ListSelectedRow(pk));
        }
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    /** The records shown, as read at the last refresh. */
    public List<DynamicObject> getRows() {
        return rows;
    }

    @Override
    public void refresh() {
        rows = MemStore.load(type.getName(), null);
    }

    @Override
    protected DynamicObject[] getOperationData() {
        List<DynamicObject> datas = new ArrayList<>();
        for (ListSelectedRow row : selectedRows) {
            datas.add(BusinessDataServiceHelper.loadSingle(row.getPrimaryKeyValue(), type.getName()));
        }
        return datas.toArray(new DynamicObject[0]);
    }
}
