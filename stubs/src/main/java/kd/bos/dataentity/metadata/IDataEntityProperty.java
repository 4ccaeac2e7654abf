// Stand-in for the platform: a field of an entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.MainEntityType;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    /** The type holding the field: the entity, or the entry it sits in. */
    MainEntityType getParent();

    Class<?> getPropertyType();
}
