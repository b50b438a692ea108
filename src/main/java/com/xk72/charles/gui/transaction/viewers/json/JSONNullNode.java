/*
 * A leaf for JSON null. It shows the text "null" and ignores the value passed in. It has no
 * children, so createChild throws.
 */
package com.xk72.charles.gui.transaction.viewers.json;

/**
 * A JSON null.
 */
public final class JSONNullNode extends JSONTreeNode {

    public JSONNullNode(JSONTreeTableModel model, String name, Object value, JSONTreeNode parent, int index) {
        super(model, name, parent, index);
    }

    @Override
    public String typeName() {
        return "Null";
    }

    @Override
    public Object getValue() {
        return "null";
    }

    @Override
    public JSONTreeNode createChild(int i) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int childCount() {
        return 0;
    }
}
