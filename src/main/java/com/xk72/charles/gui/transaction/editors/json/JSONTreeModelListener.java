/*
 * Handles tree model events from the JSON editor. Only insertions are acted on: the event's path
 * is expanded later on the event thread through ExpandPathRunnable. All other events are ignored.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class JSONTreeModelListener
        implements TreeModelListener {

    final JSONTreeBodyEditor editor;

    JSONTreeModelListener(JSONTreeBodyEditor editor) {
        this.editor = editor;
    }
    @Override
    public final void treeNodesChanged(TreeModelEvent e) {
    }

    @Override
    public final void treeNodesInserted(TreeModelEvent e) {
        TreePath path = new TreePath(e.getPath());
        // Deferred so the tree finishes handling the insertion before it expands.
        SwingUtilities.invokeLater(new ExpandPathRunnable(this, path));
    }

    @Override
    public final void treeNodesRemoved(TreeModelEvent e) {
    }

    @Override
    public final void treeStructureChanged(TreeModelEvent e) {
    }
}
