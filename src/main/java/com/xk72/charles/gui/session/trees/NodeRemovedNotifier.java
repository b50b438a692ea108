/*
 * Reports a node's removal: the model builds an event for the node, the node is dropped from the
 * given list, and then each registered listener gets treeNodesRemoved.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class NodeRemovedNotifier implements NodeEventHandler {
    private SessionTreeModel model;

    NodeRemovedNotifier(SessionTreeModel model) {
        this.model = model;
    }

    @Override
    public final void dispatch(TreePath path, List<ModelNode> nodes, ModelNode node) {
        TreeModelEvent event;
        if ((event = this.model.eventFor(path, nodes, node)) != null) {
            // The event is built first, from the list that still holds the node; the listeners are
            // called only after the node has left the list.
            nodes.remove(node);
            Iterator<TreeModelListener> iterator = this.model.listeners.iterator();

            while(iterator.hasNext()) {
                TreeModelListener listener = iterator.next();
                listener.treeNodesRemoved(event);
            }

        }
    }
}
