package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableNodeModel;

import java.util.Objects;

/**
 * One side of two name and value trees compared: a row differs when the other tree has no row of
 * the same names down to it, or that row's value is not the same.
 */
public class DiffTreeTableModel extends TreeTableNodeModel {
    /**
     * Root of the other side's tree; every counterpart search starts here.
     */
    private final DefaultTreeTableNode otherRoot;

    private DiffTreeTableModel(TreeTableNodeModel model, TreeTableNodeModel other) {
        // Uses the given model's own root node and its first two column names.
        super((DefaultTreeTableNode) model.getRoot(), model.getColumnName(0), model.getColumnName(1));
        otherRoot = (DefaultTreeTableNode) other.getRoot();
    }

    /**
     * Element 0 shows first marked against second, element 1 the reverse.
     */
    public static DiffTreeTableModel[] createPair(TreeTableNodeModel first, TreeTableNodeModel second) {
        return new DiffTreeTableModel[] {new DiffTreeTableModel(first, second), new DiffTreeTableModel(second, first)};
    }

    public boolean isDifferent(Object node) {
        DefaultTreeTableNode counterpart = counterpart((DefaultTreeTableNode) node);
        // Values are compared as String.valueOf, so a null value matches the text "null".
        return counterpart == null || !Objects.equals(String.valueOf(((DefaultTreeTableNode) node).getValueAt(1)), String.valueOf(counterpart.getValueAt(1)));
    }

    /**
     * Matched by name (column 0) at each level from the root down; among children with the same
     * name only the first is found.
     */
    private DefaultTreeTableNode counterpart(DefaultTreeTableNode node) {
        if (node.getParent() == null) {
            return otherRoot;
        }
        DefaultTreeTableNode parent = counterpart((DefaultTreeTableNode) node.getParent());
        for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
            DefaultTreeTableNode child = (DefaultTreeTableNode) parent.getChildAt(i);
            if (Objects.equals(child.getValueAt(0), node.getValueAt(0))) {
                return child;
            }
        }
        return null;
    }
}
