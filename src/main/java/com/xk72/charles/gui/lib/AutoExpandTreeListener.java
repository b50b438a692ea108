/*
 * When a tree node expands and has exactly one child, expands that child as well. That expansion
 * reaches this listener again, so a chain of single children opens down to the first node with
 * zero or several children.
 */
package com.xk72.charles.gui.lib;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public final class AutoExpandTreeListener implements TreeExpansionListener {
	@Override
	public final void treeExpanded( TreeExpansionEvent event) {
		TreePath pathToExpand = event.getPath();
		Object objectToExpand = pathToExpand.getLastPathComponent();
		JTree tree = (JTree) event.getSource();
		final TreeModel model = tree.getModel();
		if (model.getChildCount(objectToExpand) == 1) {
			tree.expandPath(pathToExpand.pathByAddingChild(model.getChild(objectToExpand, 0)));
		}
	}

	@Override
	public final void treeCollapsed( TreeExpansionEvent event) {
	}
}
