/*
 * Queued by TreeNavigator.selectItem. It expands the path's parents, makes the path the only
 * selection, then scrolls the tree to show it.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreePath;

final class ScrollToPathTask implements Runnable
{
	private TreePath path;
	private TreeNavigator navigator;


	ScrollToPathTask(TreeNavigator navigator, TreePath path)
	{
		this.navigator = navigator;
		this.path = path;
	}


	public final void run()
	{
		this.navigator.tree.makeVisible(this.path);
		this.navigator.tree.setSelectionPath(this.path);
		this.navigator.tree.scrollPathToVisible(this.path);
	}
}
