/*
 * Tells the session tree model's listeners that a node changed: the model builds a TreeModelEvent
 * for the node, and each registered listener gets treeNodesChanged with that one event.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.Iterator;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class NodeChangedNotifier implements NodeEventHandler {
    private SessionTreeModel model;

    NodeChangedNotifier(SessionTreeModel model) {
        this.model = model;
    }

    @Override
    public final void dispatch(TreePath path, List<ModelNode> nodes, ModelNode node) {
        TreeModelEvent event;
        // A null event from eventFor means nothing is reported and no listener is called.
        if ((event = this.model.eventFor(path, nodes, node)) != null) {
            Iterator<TreeModelListener> iterator = this.model.listeners.iterator();

            while(iterator.hasNext()) {
                TreeModelListener listener = iterator.next();
                listener.treeNodesChanged(event);
            }

        }
    }
}
