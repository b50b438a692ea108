/*
 * Wraps an org.json array as a tree node whose children the model builds on request by position.
 * insertValue keeps the array, the child nodes, the model's listeners and the children's "[i]"
 * names in step.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * An array: its elements are children named by their position, "[0]", "[1]" and so on.
 */
public final class JSONArrayNode extends JSONTreeNode {
    private final JSONArray array;
    private final JSONTreeTableModel model;

    public JSONArrayNode(JSONTreeTableModel model, String name, JSONArray array, JSONTreeNode parent, int index) {
        super(model, name, parent, index);
        this.model = model;
        this.array = array;
    }

    public JSONArray getArray() {
        return array;
    }

    static String elementName(int i) {
        return "[" + i + "]";
    }

    @Override
    public String typeName() {
        return "Array";
    }

    @Override
    public Object getValue() {
        return null;
    }

    @Override
    public JSONTreeNode createChild(int i) {
        try {
            // An index outside the array throws JSONException. It is logged and the child is null.
            return model.createNode(this, i, elementName(i), array.get(i));
        } catch (JSONException e) {
            JSONTreeTableModel.logger.log(Level.WARNING, e.toString(), e);
            return null;
        }
    }

    @Override
    public int childCount() {
        return array.length();
    }

    /**
     * Inserts the value at index, moving later elements up one.
     */
    public void insertValue(int index, Object value) {
        // Shifts from the end so no element is overwritten before it is copied. With length 3 and
        // index 1: put(3, get(2)), put(2, get(1)), then put(1, value), leaving length 4.
        for (int j = array.length(); j > index; j--) {
            array.put(j, array.get(j - 1));
        }
        array.put(index, value);
        insertChildAt(index);
        model.fireTreeNodesInserted(this, getPath(), new int[] { index }, new JSONTreeNode[] { getChildAt(index) });
        // Names come from each child's getIndex, so they follow the positions after the insert.
        reindexFrom(index + 1);
    }

    /**
     * Renames the built children from index on after their positions changed.
     */
    public void reindexFrom(int index) {
        for (int i = index; i < childCount(); i++) {
            JSONTreeNode child = getChildAt(i);
            // Children not yet built are skipped.
            if (child != null) {
                child.setName(elementName(child.getIndex()));
            }
        }
    }
}
