// Stand-in for the platform: a combo or multi-select combo field.
package kd.bos.entity.property;

import kd.bos.entity.MainEntityType;

public class ComboProp extends FieldProp {
    ComboProp(MainEntityType parent, String name, String[] spec) {
        super(parent, name, spec);
    }
}
