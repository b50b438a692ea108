package com.xk72.charles.gui.transaction.viewers.json;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectNode extends JSONTreeNode {
    private final JSONObject object;
    private JSONTreeTableModel model2;
    
    public JSONObjectNode(JSONTreeTableModel model, String name, JSONObject obj, JSONTreeNode parent, int index) {
        super(model, name, parent, index);
        this.model2 = model;
        this.object = obj;
    }
    
    public final JSONObject getObject() {
        return object;
    }

    @Override
    public final String typeName() {
        return "Object";
    }

    @Override
    public final Object getValue() {
        return null;
    }

    @Override
    public final JSONTreeNode createChild(int i) {
        try {
            // Child i maps to the i-th entry of names(), so positions follow the object's key
            // order. A failure is logged and gives a null child.
            String name = (String) object.names().get(i);
            return model2.createNode(this, i, name, object.get(name));
        } catch (JSONException e) {
            JSONTreeTableModel.logger.log(Level.WARNING, e.toString(), e);
            return null;
        }
    }

    @Override
    public final int childCount() {
        return object.length();
    }
    
    
    /**
     * A null value is ignored. Otherwise the value is stored under a fresh "new_field_N" key and
     * reported as inserted at the old length.
     */
    public final void addEntry(Object value) {
        if (value == null) {
            // do nothing
        } else {
            int index = object.length();
            object.put(JSONTreeTableModel.uniqueFieldName(object.keys()), value);
            model2.fireTreeNodesInserted(this, getPath(), new int[] { index }, new JSONTreeNode[] { getChildAt(index) });
        }
    }


}
