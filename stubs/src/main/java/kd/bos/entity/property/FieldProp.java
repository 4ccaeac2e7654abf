// Stand-in for the platform: a field read from metadata as "type|caption|referred entity".
package kd.bos.entity.property;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class FieldProp implements IDataEntityProperty {
    private final MainEntityType parent;
    private final String name;
    private final String type;
    private final LocaleString displayName;
    private final String baseEntityId;

    FieldProp(MainEntityType parent, String name, String[] spec) {
        this.parent = parent;
        this.name = name;
        this.type = spec[0];
        this.displayName = new LocaleString(spec.length > 1 ? spec[1] : name);
        this.baseEntityId = spec.length > 2 ? spec[2] : null;
    }

    public static FieldProp create(MainEntityType parent, String name, String spec) {
        String[] parts = spec.split("\\|");
        switch (parts[0]) {
            case "combo":
            case "mulcombo":
                return new ComboProp(parent, name, parts);
            case "unit":
                return new UnitProp(parent, name, parts);
            default:
                return new FieldProp(parent, name, parts);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public LocaleString getDisplayName() {
        return displayName;
    }

    @Override
    public MainEntityType getParent() {
        return parent;
    }

    /** The entity a basedata or unit field refers to. */
    public String getBaseEntityId() {
        return baseEntityId;
    }

    @Override
    public Class<?> getPropertyType() {
        switch (type) {
            case "integer":
                return Long.class;
            case "decimal":
                return BigDecimal.class;
            case "date":
                return Date.class;
            case "boolean":
                return Boolean.class;
            case "basedata":
            case "unit":
                return DynamicObject.class;
            default:
                return String.class;
        }
    }
}
