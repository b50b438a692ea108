package com.xk72.charles.gui.transaction.viewers.json;

import java.util.logging.Level;

import org.json.JSONException;
import org.json.JSONObject;

public final class JSONObjectNode extends JSONTreeNode {
    private final JSONObject object;
    private JSONTreeTableModel model;
    
    public JSONObjectNode(JSONTreeTableModel model, String name, JSONObject object, JSONTreeNode parent, int index) {
        super(model, name, parent, index);
        this.model = model;
        this.object = object;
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
            return model.createNode(this, i, name, object.get(name));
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
     * A null value is ignored. Otherwise the value is stored under a fresh "new_field_N" key. The
     * keys keep no order, so the children are built again.
     */
    public final void addEntry(Object value) {
        if (value == null) {
            // do nothing
        } else {
            object.put(JSONTreeTableModel.uniqueFieldName(object.keys()), value);
            rebuildChildren();
        }
    }

    /**
     * Drops every cached child, whose places follow the object's key order, and reports the change.
     */
    public final void rebuildChildren() {
        for (int i = 0; i < childCount(); i++) {
            clearChild(i);
        }
        model.fireTreeStructureChanged(this, getPath(), null, null);
    }


}
