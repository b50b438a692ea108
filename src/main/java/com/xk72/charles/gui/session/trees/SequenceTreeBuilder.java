/*
 * Mirrors a session's nodes as a flat Swing tree: each node the cache admits becomes a
 * DefaultMutableTreeNode directly under a root that holds the session. The SessionNodeCache
 * superclass drives it through the overridden hooks. initialize builds the root and model;
 * createEntry, updateEntry and onEntryRemoved run as nodes arrive, change and leave. The tree node
 * that createEntry returns is kept as the cached value, and getPathOf reads it back to give the
 * path root, node.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public final class SequenceTreeBuilder extends SessionNodeCache implements TreeDataSource<ModelNode> {
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;

  public SequenceTreeBuilder(Session session, ModelSelector modelSelector) {
    super(session, modelSelector);
  }

  @Override
  protected final void initialize() {
    rootNode = new DefaultMutableTreeNode(getSession());
    rootNode.setAllowsChildren(true);
    treeModel = new DefaultTreeModel(rootNode);
  }

  @Override
  protected final Object createEntry(ModelNode modelNode, int index) {
    DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(modelNode);
    // index is the position the cache assigned. Inserting through the model fires the insertion
    // event to listeners.
    treeModel.insertNodeInto(treeNode, rootNode, index);
    return treeNode;
  }

  @Override
  protected final void onEntryRemoved(int index, Object value) {
    // The value is the DefaultMutableTreeNode that createEntry returned.
    treeModel.removeNodeFromParent((MutableTreeNode) value);
  }

  /**
   * Returns null for a node the cache holds no entry for. The method is synchronized on this
   * builder.
   */
  private synchronized TreePath findPath(ModelNode modelNode) {
    DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) getValue(modelNode);
    return treeNode != null ? new TreePath(treeNode.getPath()) : null;
  }

  @Override
  public final TreeModel getTreeModel() {
    return treeModel;
  }

  @Override
  protected final void updateEntry(ModelNode modelNode, Object value) {
    // Fires nodeChanged on the existing tree node so views repaint its row without moving it.
    treeModel.nodeChanged((TreeNode) value);
  }

  @Override
  public final TreePath getPathOf(ModelNode modelNode) {
    return findPath(modelNode);
  }
}
