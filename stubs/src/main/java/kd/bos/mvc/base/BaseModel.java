// Stand-in for the platform: the model over an opened form's record; setValue tells the plug-ins.
package kd.bos.mvc.base;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.FieldProp;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class BaseModel implements IDataModel {
    private final MainEntityType type;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private DynamicObject data;
    private boolean dataChanged;

    BaseModel(MainEntityType type, List<AbstractFormPlugin> plugins) {
        this.type = type;
        this.plugins = plugins;
    }

    void setData(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    /**
     * `includeEntry` is ignored in this stub, and the same record comes back either way; on the
     * platform, passing true asks for the entry rows to be loaded with it.
     */
    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public MainEntityType getDataEntityType() {
        return type;
    }

    private String entryOf(IDataEntityProperty p) {
        return p == null || p.getParent() == type ? null : p.getParent().getName();
    }

    private int row(String entry, int row) {
        return entry == null ? 0 : row < 0 ? getEntryCurrentRowIndex(entry) : row;
    }

    private DynamicObject target(String entry, int row) {
        return entry == null ? data : data.getDynamicObjectCollection(entry).get(row);
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        String entry = entryOf(type.findProperty(key));
        return target(entry, row(entry, row)).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    /** A basedata value given by its id becomes the referenced record (an entity/form: its meta). */
    @Override
    public void setValue(String key, Object value, int row) {
        IDataEntityProperty p = type.findProperty(key);
        String refEntity = p instanceof FieldProp ? ((FieldProp) p).getBaseEntityId() : null;
        if (refEntity != null && value != null && !(value instanceof DynamicObject)) {
            if (refEntity.startsWith("bos_")) {
                DynamicObject meta = new DynamicObject(null);
                meta.set("id", value);
                meta.set("number", value);
                meta.set("name", EntityMetadataCache.getDataEntityType((String) value).getDisplayName().getLocaleValue());
                // A reference to a `bos_` entity is not loaded from the store: it is built from
                // the named entity's metadata, with both `id` and `number` set to the given value.
                value = meta;
            } else {
                value = BusinessDataServiceHelper.loadSingle(value, refEntity);
            }
        }
        String entry = entryOf(p);
        int index = row(entry, row);
        DynamicObject obj = target(entry, index);
        Object old = obj.get(key);
        if (Objects.equals(old, value)) {
            return;
        }
        obj.set(key, value);
        dataChanged = true;
        if (p != null) {
            PropertyChangedArgs e = new PropertyChangedArgs(p, new ChangeData[] { new ChangeData(index) });
            for (AbstractFormPlugin plugin : plugins) {
                plugin.propertyChanged(e);
            }
        }
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = data.getDynamicObjectCollection(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            rows.addNew();
            indexes[i] = rows.size() - 1;
        }
        dataChanged = true;
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        data.getDynamicObjectCollection(entryKey).clear();
        dataChanged = true;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
    }
}
