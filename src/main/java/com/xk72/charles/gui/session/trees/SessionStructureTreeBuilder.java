/*
 * Connects a session's model events to the grouped SessionTreeModel that a navigator shows. It
 * registers itself on the session as both model listener and descendant listener. Every add,
 * change and remove callback, and every comparator change, is wrapped in a small task and queued
 * with SwingUtilities.invokeLater. These changes therefore reach the tree model on the event
 * dispatch thread, in the order they were queued. Reads such as getComparator and getPathOf go
 * straight to the model without queueing.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.ListenerRegistry;
import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelListener;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import java.util.Comparator;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class SessionStructureTreeBuilder extends ListenerRegistry<ModelNode> implements TreeDataSource<ModelNode>, ModelListener, ModelDescendantListener {
  private static final Logger logger = Logger.getLogger("com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder");
  final SessionTreeModel model;

  public SessionStructureTreeBuilder(Session session, FocusManager focusManager) {
    model = new SessionTreeModel(focusManager, session);
    session.addModelListener(this);
    session.addModelDescendantListener(this);
  }

  /**
   * Reads the model directly, so a comparator passed to setChildComparator is not reported until
   * its queued task has run.
   */
  public final Comparator<ModelNode> getComparator(ModelNode node) {
    return model.getChildComparator(node);
  }

  public final void setChildComparator(ModelNode node, Comparator<ModelNode> comparator) {
    SwingUtilities.invokeLater(new ComparatorUpdateTask(this, node, comparator));
  }

  @Override
  public final TreeModel getTreeModel() {
    return model;
  }

  private TreePath getTreePath(ModelNode modelNode) {
    return model.pathTo(modelNode);
  }

  /**
   * The ModelListener callbacks forward to the ModelDescendantListener ones, so direct and
   * descendant events follow the same queued path.
   */
  @Override
  public final void modelChildAdded(ModelEvent modelEvent) {
    onChildAdded(modelEvent);
  }

  @Override
  public final void modelChanged(ModelEvent modelEvent) {
    onModelChanged(modelEvent);
  }

  @Override
  public final void modelChildRemoved(ModelEvent modelEvent) {
    onChildRemoved(modelEvent);
  }

  @Override
  public final void onChildAdded(ModelEvent modelEvent) {
    ModelNode parent = (ModelNode) modelEvent.getSource();
    ModelNode added = modelEvent.getSubject();
    SwingUtilities.invokeLater(new NodeAddedTask(this, parent, added));
  }

  @Override
  public final void onModelChanged(ModelEvent modelEvent) {
    ModelNode node = (ModelNode) modelEvent.getSource();
    SwingUtilities.invokeLater(new NodeChangedTask(this, node));
  }

  @Override
  public final void onChildRemoved(ModelEvent modelEvent) {
    ModelNode parent = (ModelNode) modelEvent.getSource();
    ModelNode removed = modelEvent.getSubject();
    SwingUtilities.invokeLater(new NodeRemovedTask(this, parent, removed));
  }

  @Override
  public final TreePath getPathOf(ModelNode modelNode) {
    return model.pathTo(modelNode);
  }
}
