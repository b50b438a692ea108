/*
 * Adapts a parsed JSON value to ValueTreeTableModel. createNode wraps objects, arrays,
 * JSONObject.NULL and other values in matching node types. The model's type, value, child and
 * count queries are all delegated to those nodes. The root is built from the given value with no
 * parent, no name and index -1.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import com.xk72.charles.gui.transaction.viewers.lib.ValueTreeTableModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONTreeTableModel extends ValueTreeTableModel {
    final static Logger logger = Logger.getLogger(JSONTreeTableModel.class.getName());

    private static JSONTreeNode[] nodeCache;
    
    public static String uniqueFieldName(Iterator<String> it) {
        // Collects the existing keys, then tries new_field_0, new_field_1 and so on until one is
        // free. With new_field_0 and new_field_1 present, it returns new_field_2.
        int i = 0;
        Set names = new HashSet();
        while (it.hasNext()) {
            names.add(it.next());
        }
        String name = "new_field_" + 0;
        while (names.contains(name)) {
            name = "new_field_" + ++i;
        }
        return name;
    }
    
    public JSONTreeTableModel(Object node) {
        super(null);

        this.root = createNode(null, -1, null, node);
    }

    @Override
    protected String describeType(Object n) {
        return ((JSONTreeNode) n).typeName();
    }

    @Override
    protected Object formatValue(Object n) {
        return ((JSONTreeNode) n).getValue();
    }

    @Override
    protected Object childAt(Object parent, int index) {
        return ((JSONTreeNode) parent).getChildAt(index);
    }

    @Override
    public boolean isLeaf(Object node) {
        // Objects and arrays are never leaves, even when empty, so they keep an expand handle.
        if (node instanceof JSONObjectNode || node instanceof JSONArrayNode) {
            return false;
        } else {
            return true;
        }
    }
    
    protected final JSONTreeNode createNode(JSONTreeNode parent, int index, String fieldName, Object json) {
        if (json instanceof JSONObject) {
            return new JSONObjectNode(this, fieldName, (JSONObject) json, parent, index);
        } else if (json instanceof JSONArray) {
            return new JSONArrayNode(this, fieldName, (JSONArray) json, parent, index);
        } else if (json ==  JSONObject.NULL) {
            return new JSONNullNode(this, fieldName, json, parent, index);
        } else {
            // Scalars get their type label from the base model's describeType applied to the raw
            // value, not to a node.
            String type = super.describeType(json);
            return new JSONValueNode(this, fieldName, type, json, parent, index);
        }
    }
    
    @Override
    protected int childCountOf(Object node) {
        return ((JSONTreeNode) node).childCount();
    }
}
