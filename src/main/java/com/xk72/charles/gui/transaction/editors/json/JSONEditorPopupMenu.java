/*
 * Builds the JSON editor's context menu each time it pops up. It finds the tree-table row under
 * the mouse and, when that row holds a JSON node, adds edit items for it followed by a separator.
 * An object row gets an entry add and an array row an appended element. A row inside an array gets
 * insert-before and insert-after, and any row with a parent gets a remove. The base menu then adds
 * its transaction items.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONTreeNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseEvent;

/**
 * The JSON editor's popup: add an entry to an object or array, insert an element beside an array
 * element, or remove the entry clicked; then the transaction's items.
 */
public final class JSONEditorPopupMenu extends TransactionViewerPopupMenu {

    public JSONEditorPopupMenu(Transaction transaction) {
        super(transaction);
    }

    @Override
    protected void prepare(MouseEvent event) {
        JTreeTable table = (JTreeTable) event.getSource();
        int row = table.rowAtPoint(event.getPoint());
        // rowAtPoint returns -1 when the point is outside every row, so a click below the last row
        // yields null and only the base items appear.
        Object value = row >= 0 ? table.getValueAt(row, 0) : null;
        if (value instanceof JSONTreeNode) {
            final JSONTreeNode node = (JSONTreeNode) value;
            if (node instanceof JSONObjectNode) {
                add(item("Add Entry", () -> ((JSONObjectNode) node).addEntry("")));
            } else if (node instanceof JSONArrayNode) {
                // Inserting at childCount puts the new empty element after the last one; an array
                // of 3 gets it at index 3.
                add(item("Add Element", () -> ((JSONArrayNode) node).insertValue(node.childCount(), "")));
            }
            if (node.getParent() instanceof JSONArrayNode) {
                add(item("Insert Before", () -> node.insertBefore("")));
                add(item("Insert After", () -> node.insertAfter("")));
            }
            // The root has no parent, so it gets no Remove item.
            if (node.getParent() != null) {
                add(item("Remove", node::removeFromParent));
            }
            addSeparator();
        }
        // Called last, so the edit items sit above the transaction items.
        super.prepare(event);
    }
}
