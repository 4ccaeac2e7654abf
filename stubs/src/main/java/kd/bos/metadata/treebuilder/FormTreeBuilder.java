// Stand-in for the platform: an entity's fields as a tree, entry fields under their entry.
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = node(type);
        if (option.isIncludePKField()) {
            root.getChildren().add(new TreeNode("id", "ID"));
        }
        addFields(root, type, option);
        for (MainEntityType entry : type.getEntries().values()) {
            TreeNode node = node(entry);
            if (addFields(node, entry, option)) {
                root.getChildren().add(node);
            }
        }
        return root;
    }

    private static TreeNode node(MainEntityType type) {
        return new TreeNode(type.getName(), type.getDisplayName().getLocaleValue());
    }

    private static boolean addFields(TreeNode node, MainEntityType type, PropTreeBuildOption option) {
        IDataEntityProperty m = option.getMatchedProperty();
        for (IDataEntityProperty p : type.getFields().values()) {
            if (m == null || m.getClass() == p.getClass() && m.getPropertyType() == p.getPropertyType()) {
                node.getChildren().add(new TreeNode(p.getName(), p.getDisplayName().getLocaleValue()));
            }
        }
        return !node.getChildren().isEmpty();
    }
}
