// Stand-in for the platform: the filter columns of an entity, a fieldName and fieldCaption each;
// basedata and unit fields also by their number and name.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityTypeUtil {
    public static List<Map<String, Object>> createFilterColumns(GetFilterFieldsParameter param) {
        List<Map<String, Object>> cols = new ArrayList<>();
        for (IDataEntityProperty p : param.getEntityType().getAllFields().values()) {
            String caption = p.getDisplayName().getLocaleValue();
            cols.add(column(p.getName(), caption));
            if (p.getPropertyType() == DynamicObject.class) {
                cols.add(column(p.getName() + ".number", caption + ".编码"));
                cols.add(column(p.getName() + ".name", caption + ".名称"));
            }
        }
        return cols;
    }

    private static Map<String, Object> column(String name, String caption) {
        Map<String, Object> col = new HashMap<>();
        col.put("fieldName", name);
        col.put("fieldCaption", caption);
        return col;
    }
}
