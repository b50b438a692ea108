/*
 * Sends an extended update notice for a node: the model builds a TreeModelEvent, and it goes out
 * as treeNodesUpdated to suitable listeners only.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.tree.ExtendedTreeModelListener;
import com.xk72.charles.model.ModelNode;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class TreeEventNotifier implements NodeEventHandler {
    private SessionTreeModel model;

    TreeEventNotifier(SessionTreeModel model) {
        this.model = model;
    }

    @Override
    public final void dispatch(TreePath path, List<ModelNode> nodes, ModelNode node) {
        TreeModelEvent event;

        // No event from the model means the listener list is not walked at all.
        if ((event = this.model.eventFor(path, nodes, node)) != null) {
            // This is the same shared listener collection that the change and removal notifiers
            // walk, so plain TreeModelListeners stay registered here and are simply passed over.
            Iterator<TreeModelListener> iterator = this.model.listeners.iterator();

            while(iterator.hasNext()) {
                TreeModelListener listener = iterator.next();
                // only listeners that support the extended notification are told
                if (listener instanceof ExtendedTreeModelListener) {
                    ((ExtendedTreeModelListener)listener).treeNodesUpdated(event);
                }
            }

        }
    }
}
