/*
 * Leaf node for a scalar JSON value, holding the raw value and the type label chosen by the model.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONValueNode extends JSONTreeNode {
    private final String type;
    private final Object value;

    public JSONValueNode(JSONTreeTableModel model, String name, String type, Object value, JSONTreeNode parent, int index) {
        super(model, name, parent, index);
        this.type = type;
        this.value = value;
    }

    @Override
    public final String typeName() {
        return type;
    }

    @Override
    public final Object getValue() {
        try {
            // Numbers go through JSONObject.numberToString; if it throws JSONException, the value
            // falls back to String.valueOf. Every other value is shown with String.valueOf.
            if (value instanceof Number) {
                return JSONObject.numberToString((Number)value);
            } else if (value instanceof Boolean) {
                return String.valueOf(value);
            } else if (value == JSONObject.NULL) {
                return String.valueOf(value);
            } else {
                return String.valueOf(value);
            }
        } catch (JSONException e) {
            return String.valueOf(value);
        }
    }

    @Override
    public final JSONTreeNode createChild(int i) {
        // Scalars have no children, since childCount is 0, so this method is not expected to be
        // called.
        throw new UnsupportedOperationException();
    }

    @Override
    public final int childCount() {
        return 0;
    }
}
