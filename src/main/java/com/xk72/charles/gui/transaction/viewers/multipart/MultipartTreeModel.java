/*
 * Presents the name/value parts of a MultipartSource as a flat tree table under a hidden root
 * labelled Parts. The part list is read once in the constructor. getChild and getChildCount give
 * the root one child per part and every other node none, so the tree is one level deep. Column 0
 * shows the node itself in the tree column, and column 1 shows the part's value, with file
 * attachments summarized.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.treetable.AbstractTreeTableModel;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.lib.multipart.MultipartAttachment;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartSource;

import java.util.List;

/**
 * The parts of a multipart body: a row per part with its name and value; a file shows its name,
 * type and size.
 */
public class MultipartTreeModel extends AbstractTreeTableModel {
    /**
     * Read once from the source; rows appear in list order.
     */
    protected final List<MultipartNameValue> parts;

    public MultipartTreeModel(MultipartSource source) {
        super("Parts");
        this.parts = source.getNameValues();
    }

    public boolean needsRootHandles() {
        // The tree is one level deep, so no expand handles are needed.
        return false;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Name" : "Value";
    }

    @Override
    public Class<?> getColumnClass(int column) {
        // The tree column is marked by the TreeTableModel class; the value column is plain text.
        return column == 0 ? TreeTableModel.class : String.class;
    }

    @Override
    public Object getValueAt(Object node, int column) {
        // Column 0, and any node that is not a part, such as the root, returns the node itself for
        // the tree column to display.
        if (column == 0 || !(node instanceof MultipartNameValue)) {
            return node;
        }
        Object value = ((MultipartNameValue) node).getValue();
        if (value instanceof MultipartAttachment) {
            MultipartAttachment file = (MultipartAttachment) value;
            // A file part shows as client path, type and length, e.g. photo.png (image/png, 2048
            // bytes).
            return file.getClientPath() + " (" + file.getContentType() + ", " + file.getBytes().length + " bytes)";
        }
        return value;
    }

    @Override
    public Object getChild(Object parent, int index) {
        // Only the root has children; any other parent gives null, matching its count of 0.
        return parent == root ? parts.get(index) : null;
    }

    @Override
    public int getChildCount(Object parent) {
        return parent == root ? parts.size() : 0;
    }
}
