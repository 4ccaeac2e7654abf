// Stand-in for the platform: an entity (or entry) type with its fields, built from metadata/<number>.json.
package kd.bos.entity;

import com.alibaba.fastjson.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.FieldProp;

public class MainEntityType {
    private final String name;
    private final JSONObject meta;
    private final Map<String, IDataEntityProperty> fields = new LinkedHashMap<>();
    private final Map<String, IDataEntityProperty> allFields = new LinkedHashMap<>();
    private final Map<String, MainEntityType> entries = new LinkedHashMap<>();

    MainEntityType(String name, JSONObject meta) {
        this.name = name;
        this.meta = meta;
        JSONObject fs = meta.getJSONObject("fields");
        if (fs != null) {
            for (String key : fs.keySet()) {
                fields.put(key, FieldProp.create(this, key, fs.getString(key)));
            }
        }
        allFields.putAll(fields);
        JSONObject es = meta.getJSONObject("entries");
        if (es != null) {
            for (String key : es.keySet()) {
                MainEntityType entry = new MainEntityType(key, es.getJSONObject(key));
                entries.put(key, entry);
                allFields.putAll(entry.fields);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }

    public LocaleString getDisplayName() {
        return new LocaleString(meta.getString("caption"));
    }

    /** Header and entry fields, without the primary key. */
    public Map<String, IDataEntityProperty> getAllFields() {
        return allFields;
    }

    public IDataEntityProperty findProperty(String key) {
        return allFields.get(key);
    }

    /** The fields of this type itself, not of its entries. */
    public Map<String, IDataEntityProperty> getFields() {
        return fields;
    }

    public Map<String, MainEntityType> getEntries() {
        return entries;
    }

    /** The form part of the metadata: plugins, listPlugins, operations, controls, dataPlugin. */
    public JSONObject getMeta() {
        return meta;
    }
}
