// Stand-in for the platform: asks for an entity's filter columns (every field has a name here,
// and compare types are not listed, so the two flags change nothing).
package kd.bos.entity;

public class GetFilterFieldsParameter {
    private final MainEntityType entityType;

    public GetFilterFieldsParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public void setNeedAliasEmptyFieldProp(boolean need) {
    }

    public void setNeedFieldCompareType(boolean need) {
    }
}
