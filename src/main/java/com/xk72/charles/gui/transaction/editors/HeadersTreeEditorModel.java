/*
 * Table model of a headers tree that, beyond what the base model allows, lets the value cell of a
 * top-level header be edited when the header's name contains no space. setValueAt stores the new
 * value in the node and hands the name and value to the editor's overrideHeader. It then fires a
 * change event for that row under the root so the table repaints it.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableNodeModel;

/**
 * The headers tree with the values of the headers themselves editable; an edit is kept by the
 * editor until it writes the headers back.
 */
public final class HeadersTreeEditorModel extends TreeTableNodeModel {
    private final HeadersTreeEditor editor;

    public HeadersTreeEditorModel(HeadersTreeEditor editor, DefaultTreeTableNode root) {
        super(root, "Name", "Value");
        this.editor = editor;
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // Column 1 is opened only for children directly under the root whose column-0 name has no
        // space; a name such as "Content-Type" qualifies, but a name containing a space falls back
        // to the base rule alone.
        return super.isCellEditable(node, column) || (column == 1 && ((DefaultTreeTableNode) node).getParent() == getRoot()
                && ((String) ((DefaultTreeTableNode) node).getValueAt(0)).indexOf(' ') == -1);
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        if (column == 1) {
            DefaultTreeTableNode header = (DefaultTreeTableNode) node;
            header.setValueAt(value, 1);
            editor.overrideHeader((String) header.getValueAt(0), value);
            // The event path is the root alone, matching headers that sit directly under it, and
            // the index is the header's position among its parent's children.
            fireTreeNodesChanged(this, new Object[] {getRoot()}, new int[] {header.getParent().getIndex(header)}, new Object[] {header});
        }
    }
}
