package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.model.ModelNode;

public final class StructureTreeNavigator extends TreeNavigator<ModelNode> {
  public StructureTreeNavigator(TreeDataSource<ModelNode> treeDataSource) {
    super(treeDataSource);
    // 4 is TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION, so several unrelated rows can be
    // selected at once.
    tree.getSelectionModel().setSelectionMode(4);
    tree.setCellRenderer(new SessionTreeCellRenderer());
  }
}
