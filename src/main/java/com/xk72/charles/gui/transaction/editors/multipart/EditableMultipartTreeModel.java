package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartSource;

/**
 * The parts of a multipart body with the values of its plain fields editable; a file part stays as
 * it is.
 */
public final class EditableMultipartTreeModel extends MultipartTreeModel {
    public EditableMultipartTreeModel(MultipartSource source) {
        super(source);
    }

    @Override
    public boolean isCellEditable(Object node, int column) {
        // Only a name and value part whose value is a String is editable; file parts stay read
        // only.
        return super.isCellEditable(node, column) || (column == 1 && node instanceof MultipartNameValue && ((MultipartNameValue) node).getValue() instanceof String);
    }

    @Override
    public void setValueAt(Object value, Object node, int column) {
        // Checked again so a call on a file part or on column 0 changes nothing.
        if (column == 1 && isCellEditable(node, column)) {
            ((MultipartNameValue) node).setValue(value);
            // The index is taken from parts, so the node must be a direct child of root.
            fireTreeNodesChanged(this, new Object[] {root}, new int[] {parts.indexOf(node)}, new Object[] {node});
        }
    }
}
