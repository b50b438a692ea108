/*
 * Shows one side of a diff as a tree table and colors the rows that the DiffTreeTableModel reports
 * as different. Nothing is styled until prepareStyle is called. prepareStyle hides the root and
 * installs tree and table renderers that ask the model through isDifferent.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree table of one side of a diff, its differing rows in red.
 */
public class DiffJTreeTable extends JTreeTable {
    private static final Color DIFFERENT = new Color(200, 0, 0);
    private final DiffTreeTableModel model;

    public DiffJTreeTable(DiffTreeTableModel model) {
        super(model);
        this.model = model;
    }

    private boolean isDifferent(Object node) {
        // Null nodes, such as a row with no tree path, never count as different.
        return node != null && model.isDifferent(node);
    }

    /**
     * Paints the names and values of the differing rows in red.
     */
    public void prepareStyle() {
        getTree().setRootVisible(false);
        getTree().setShowsRootHandles(true);
        getTree().setCellRenderer(new DefaultTreeCellRenderer() {
            @Override
            public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
                // Selected rows keep the selection colors so their text stays readable.
                if (!selected && isDifferent(value)) {
                    setForeground(DIFFERENT);
                }
                return this;
            }
        });
        setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean hasFocus, int row, int column) {
                super.getTableCellRendererComponent(table, value, selected, hasFocus, row, column);
                // Table rows match tree rows, so the tree path gives the node behind this cell.
                TreePath path = getTree().getPathForRow(row);
                // The foreground is always set, so a reused renderer never carries red over into a
                // row that matches.
                setForeground(selected ? table.getSelectionForeground() : path != null && isDifferent(path.getLastPathComponent()) ? DIFFERENT : table.getForeground());
                return this;
            }
        });
        // Sharing the same renderer colors String columns the same way as the rest.
        setDefaultRenderer(String.class, getDefaultRenderer(Object.class));
    }
}
