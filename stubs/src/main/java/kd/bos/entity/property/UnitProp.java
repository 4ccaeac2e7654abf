// Stand-in for the platform: a unit (measure unit basedata) field.
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;

public class UnitProp extends FieldProp {
    UnitProp(MainEntityType parent, String name, String[] spec) {
        super(parent, name, spec);
    }
}
