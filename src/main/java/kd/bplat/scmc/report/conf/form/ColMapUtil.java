package kd.bplat.scmc.report.conf.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * @title 字段映射工具
 */
public class ColMapUtil {

    /**
     * The entity chosen in the field, or null when none is chosen.
     */
    public static MainEntityType getMainEntityType(IDataModel model, String key) {
        DynamicObject entity = (DynamicObject) model.getValue(key);
        return entity == null ? null : MetadataServiceHelper.getDataEntityType(entity.getString("id"));
    }

    /**
     * The field's path: "entry.field" for a field in an entry, else the field itself.
     */
    public static String getFullCol(MainEntityType type, String col) {
        IDataEntityProperty pro = type.findProperty(col);
        if (pro == null || pro.getParent() == type) {
            return col;
        }
        return pro.getParent().getName() + "." + col;
    }

    /**
     * The display names along the field's path, e.g. "物料明细.数量".
     */
    public static String getColFullName(MainEntityType type, String col) {
        IDataEntityProperty pro = type.findProperty(col);
        if (pro == null) {
            return col;
        }
        String name = pro.getDisplayName().getLocaleValue();
        if (pro.getParent() == type) {
            return name;
        }
        return pro.getParent().getDisplayName().getLocaleValue() + "." + name;
    }
}
