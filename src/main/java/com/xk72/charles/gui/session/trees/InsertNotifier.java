/*
 * Handles an insert for one tree node. It adds the node to the parent's cached child list unless
 * the node is already there, then tells every listener of the model where the node landed.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class InsertNotifier implements NodeEventHandler {
  private SessionTreeModel model;

  InsertNotifier(SessionTreeModel sessionTreeModel) {
    model = sessionTreeModel;
  }

  @Override
  public final void dispatch(TreePath treePath, final List<ModelNode> list, ModelNode modelNode) {
    if (!list.contains(modelNode)) {
      list.add(modelNode);
      // The index is looked up after the add because the list may place the node somewhere other
      // than the end. A Path in a SelfOrganisingList, for example, goes where insertPoint chose.
      TreeModelEvent treeModelEvent = model.eventFor(treePath, list, modelNode);
      for (TreeModelListener treeModelListener : model.listeners) {
        treeModelListener.treeNodesInserted(treeModelEvent);
      }
    }
  }
}
