/*
 * Sets up a tree navigator over ModelNode data with a hidden root, expand handles on top-level
 * nodes, the session cell renderer and a listener that reacts to expansion.
 */
package com.xk72.charles.gui.session.trees;

import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.navigator.TreeDataSource;
import com.xk72.charles.gui.navigator.TreeNavigator;
import com.xk72.charles.model.ModelNode;

import javax.swing.tree.TreeSelectionModel;

public final class SequenceTreeNavigator extends TreeNavigator<ModelNode> {
    public SequenceTreeNavigator(TreeDataSource<ModelNode> dataSource) {
        super(dataSource);
        // Discontiguous selection, so any set of rows can be picked.
        this.tree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        this.tree.setShowsRootHandles(true);
        // The root is hidden, so the handles set just above are what let the top-level nodes be
        // opened and closed.
        this.tree.setRootVisible(false);
        this.tree.setCellRenderer(new SessionTreeCellRenderer());
        this.tree.addTreeExpansionListener(new AutoExpandTreeListener());
    }
}
