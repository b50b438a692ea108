/*
 * Expands one tree path in the editor's tree table when run on the Swing event thread.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.tree.TreePath;

final class ExpandPathRunnable
        implements Runnable {

    private TreePath path;
    private JSONTreeModelListener listener;

    ExpandPathRunnable(JSONTreeModelListener listener, TreePath path) {
        this.listener = listener;
        this.path = path;
    }

    @Override
    public final void run() {
        listener.editor.treeTable.getTree().expandPath(path);
    }
}
