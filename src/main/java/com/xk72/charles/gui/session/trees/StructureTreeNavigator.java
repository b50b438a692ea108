/*
 * A tree navigator for model nodes that lets users select several separate rows and draws every
 * row with SessionTreeCellRenderer, whichever TreeDataSource feeds it.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.model.ModelNode;

import javax.swing.tree.TreeSelectionModel;

public final class StructureTreeNavigator extends TreeNavigator<ModelNode> {
  public StructureTreeNavigator(TreeDataSource<ModelNode> treeDataSource) {
    super(treeDataSource);
    // Discontiguous selection, so several unrelated rows can be selected at once.
    tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
    tree.setCellRenderer(new SessionTreeCellRenderer());
  }
}
