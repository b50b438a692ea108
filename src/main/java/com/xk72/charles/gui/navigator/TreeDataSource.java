package com.xk72.charles.gui.navigator;

import com.navigation.source.SourceListener;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Supplies the tree model shown by a TreeNavigator and the path of each item in it.
 */
public interface TreeDataSource<T>
{
	/**
	 * Returns null when the item has no place in the tree; callers treat that as not found.
	 */
	public TreePath getPathOf(T t);

	public TreeModel getTreeModel();

	public void addListener(SourceListener<T> listener);

	public void removeListener(SourceListener<T> listener);
}
