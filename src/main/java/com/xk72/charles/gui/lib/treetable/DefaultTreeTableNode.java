package com.xk72.charles.gui.lib.treetable;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node holding one value per column; the first value is the node's label.
 */
public class DefaultTreeTableNode extends DefaultMutableTreeNode {
    private final Object[] values;

    public DefaultTreeTableNode(Object... values) {
        super(values.length > 0 ? values[0] : null);
        this.values = values;
    }

    public Object getValueAt(int column) {
        return column < values.length ? values[column] : null;
    }

    public void setValueAt(Object value, int column) {
        if (column < values.length) {
            values[column] = value;
        }
    }
}
