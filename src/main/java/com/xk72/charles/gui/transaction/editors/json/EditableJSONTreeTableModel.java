/*
 * Makes the JSON tree table editable: column 0 renames a key of the parent object, and column 2
 * replaces the value of a leaf node. The typed text is parsed with JSONTokener and written
 * straight into the JSON object or array held by the parent node. A new name makes the parent
 * rebuild its children. A value change, or a name left unchanged, is reported with a nodes-changed
 * event for that child. Any failure is logged and shown to the user as an error message.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.json.JSONEdits;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONTreeNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONTreeTableModel;
import com.xk72.charles.gui.transaction.viewers.json.JSONValueNode;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONTokener;

public final class EditableJSONTreeTableModel
        extends JSONTreeTableModel {

    private static final Logger LOGGER = Logger.getLogger("com.xk72.charles.gui.transaction.editors.json.EditableJSONTreeTableModel");

    public EditableJSONTreeTableModel(Object root) {
        super(root);
    }

    @Override
    public final boolean isCellEditable(Object treeTableNode, int column) {
        // Only children of an object can have their name edited.
        if (column == 0) {
            // if it's the property-name then the parent must be an object
            if (((JSONTreeNode) treeTableNode).getParent() instanceof JSONObjectNode) {
                return true;
            }
        } else if (column == 2) {
            if (treeTableNode instanceof JSONValueNode) {
                return true;
            }
        }

        // Column 1, and column 2 for object or array nodes, are never editable.
        return false;
    }

    @Override
    public final void setValueAt(Object aValue, Object node, int column) {
        if (column == 0) {
            try {
                // The name goes through the tokenizer and back to text, so typing "id" with quotes
                // or id without them both give the key id.
                String name = new JSONTokener((String) aValue).nextValue().toString();
                JSONTreeNode child = (JSONTreeNode) node;
                JSONTreeNode parent = child.getParent();
                int index = child.getIndex();
                if (parent instanceof JSONObjectNode) {
                    // If the name is unchanged, nothing is renamed and the code falls through to
                    // the change event. A new name returns right after the rebuild, without firing
                    // that event.
                    if (!child.getName().equals(name)) {
                        JSONEdits.renameKey(((JSONObjectNode) parent).getObject(), child.getName(), name);
                        ((JSONObjectNode) parent).rebuildChildren();
                        return;
                    }
                } else {
                    // This exception is caught below like any other, so the user sees it as an
                    // error message.
                    throw new Exception("A parent node must be an ObjectNode");
                }

                fireTreeNodesChanged(parent, parent.getPath(), new int[] {index}, new JSONTreeNode[] {child});
            } catch (Exception ex) {
                // A parse failure is thrown before the JSON is touched, so bad input leaves the
                // key as it was.
                LOGGER.log(Level.WARNING, ex.toString(), ex);
                CharlesContext.getInstance().error("An error occurred changing the name: " + ex.getMessage());
            }
        }

        // This is a separate if, not an else, so after the column 0 branch it is still checked and
        // skipped, because column is 0.
        if (node instanceof JSONValueNode && column == 2) {
            try {
                // Unlike a name, the parsed value keeps its type: 42 is stored as a number, while
                // "42" typed with quotes is stored as a string.
                Object value = new JSONTokener((String) aValue).nextValue();
                JSONValueNode valueNode = (JSONValueNode) node;
                JSONTreeNode parent = valueNode.getParent();
                int index = valueNode.getIndex();
                // Object parents are updated by key, using the node's toString as that key. Array
                // parents are updated by position.
                if (parent instanceof JSONObjectNode) {
                    ((JSONObjectNode) parent).getObject().put(valueNode.toString(), value);
                } else if (parent instanceof JSONArrayNode) {
                    ((JSONArrayNode) parent).getArray().put(index, value);
                } else {
                    throw new Exception("A parent node must be either an ObjectNode or ArrayNode");
                }

                // The child is cleared and fetched again, so the event carries the node obtained
                // after the edit rather than the old one.
                parent.clearChild(index);
                JSONTreeNode newNode = parent.getChildAt(index);
                fireTreeNodesChanged(parent, parent.getPath(), new int[] {index}, new JSONTreeNode[] {newNode});
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, ex.toString(), ex);
                CharlesContext.getInstance().error("An error occurred updating the value: " + ex.getMessage());
            }
        }
    }
}
