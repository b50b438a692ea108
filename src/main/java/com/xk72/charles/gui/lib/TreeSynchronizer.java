package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

/**
 * Expands and collapses the same rows in two trees of the same shape.
 */
public final class TreeSynchronizer implements TreeExpansionListener {
    private final JTree target;
    private boolean busy;
    private TreeSynchronizer partner;

    private TreeSynchronizer(JTree target) {
        this.target = target;
    }

    /**
     * Mirrors expansion from first to second, and back as well when both ways is true.
     */
    public static void link(JTree first, JTree second, boolean bothWays) {
        TreeSynchronizer toSecond = new TreeSynchronizer(second);
        first.addTreeExpansionListener(toSecond);
        if (bothWays) {
            TreeSynchronizer toFirst = new TreeSynchronizer(first);
            second.addTreeExpansionListener(toFirst);
            toSecond.partner = toFirst;
            toFirst.partner = toSecond;
        }
    }

    private void apply(TreeExpansionEvent event, boolean expand) {
        if (busy) {
            return;
        }
        int row = ((JTree) event.getSource()).getRowForPath(event.getPath());
        if (row < 0 || row >= target.getRowCount()) {
            return;
        }
        if (partner != null) {
            partner.busy = true;
        }
        try {
            TreePath path = target.getPathForRow(row);
            if (expand) {
                target.expandPath(path);
            } else {
                target.collapsePath(path);
            }
        } finally {
            if (partner != null) {
                partner.busy = false;
            }
        }
    }

    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        apply(event, true);
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        apply(event, false);
    }
}
