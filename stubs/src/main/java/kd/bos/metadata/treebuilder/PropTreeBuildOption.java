// Stand-in for the platform: what a field tree holds.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class PropTreeBuildOption {
    private IDataEntityProperty matchedProperty;
    private boolean includePKField;

    public IDataEntityProperty getMatchedProperty() {
        return matchedProperty;
    }

    /** Only fields of this field's kind go into the tree. */
    public void setMatchedProperty(IDataEntityProperty matchedProperty) {
        this.matchedProperty = matchedProperty;
    }

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }
}
