// Stand-in for the platform: the view of a list (see ListView).
package kd.bos.list;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

public interface IListView {
    ListSelectedRowCollection getSelectedRows();

    void refresh();
}
