/*
 * Shows a TreeDataSource's model in a HighlightTree with the root hidden. Items are read from the
 * user object of a DefaultMutableTreeNode, or from the node itself. Every tree selection event is
 * passed on as a base-class change event. Highlighting starts from the user interface
 * configuration and follows later changes of its highlightTreeChanges property through
 * HighlightSettingListener. Selecting by item gets a TreePath from the data source. For a single
 * item the selection happens later on the event thread; for a batch it happens at once.
 */
package com.xk72.charles.gui.navigator;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.tree.HighlightTree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public abstract class TreeNavigator<T> extends Navigator<T> implements TreeSelectionListener
{
	protected HighlightTree tree;
	private TreeDataSource<T> dataSource;


	public TreeNavigator(TreeDataSource<T> dataSource)
	{
		TreeModel model = dataSource.getTreeModel();
		UserInterfaceConfiguration conf =
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();

		this.tree = new HighlightTree(model, conf.isHighlightTreeChanges());
		this.tree.putClientProperty("charles.Navigator", this);
		this.tree.addTreeSelectionListener(this);
		this.tree.setShowsRootHandles(false);
		this.tree.setRootVisible(false);

		conf.addPropertyChangeListener(
			"highlightTreeChanges",
			new HighlightSettingListener(this));

		this.dataSource = dataSource;
		this.dataSource.addListener(this.sourceListener);
	}


	public final Object getDataSource()
	{
		return this.dataSource;
	}


	public final JComponent getComponent()
	{
		return this.tree;
	}


	public final T getItemAt(int x, int y)
	{
		int row;
		Object item;
		TreePath path;

		row = this.tree.getRowForLocation(x, y);
		path = this.tree.getPathForLocation(x, y);

		if (row != -1)
		{
			// A DefaultMutableTreeNode stands for its user object. Any other node type is taken as
			// the item itself.
			if ((item = path.getLastPathComponent()) instanceof DefaultMutableTreeNode)
			{
				return (T)((DefaultMutableTreeNode)item).getUserObject();
			}
			else
			{
				return (T)item;
			}
		}
		else
		{
			return null;
		}
	}


	public final List<T> getSelectedItems()
	{
		Object item;
		TreePath[] paths;

		// getSelectionPaths gives null when nothing is selected. Null is also returned when every
		// selected node has a null item, so callers never get an empty list.
		if ((paths = this.tree.getSelectionPaths()) != null)
		{
			List<T> selected = new ArrayList<T>();

			for (TreePath path : paths)
			{
				if ((item = path.getLastPathComponent()) != null)
				{
					if (item instanceof DefaultMutableTreeNode)
					{
						item = ((DefaultMutableTreeNode)item).getUserObject();
					}

					if (item != null)
					{
						selected.add((T)item);
					}
				}
			}

			if (!selected.isEmpty())
			{
				return selected;
			}
			else
			{
				return null;
			}
		}
		else
		{
			return null;
		}
	}


	public final void selectAt(int x, int y)
	{
		TreePath path = this.tree.getPathForLocation(x, y);

		// A point outside every row gives a null path. A null path counts as not selected, so the
		// selection is set to null, which clears it.
		if (!this.tree.isPathSelected(path))
		{
			this.tree.setSelectionPath(path);
		}
	}


	public final boolean selectItem(T item)
	{
		TreePath path;

		if ((path = this.dataSource.getPathOf(item)) != null)
		{
			// All the work is in the queued task, so when this returns true the tree's selection
			// has not changed yet.
			SwingUtilities.invokeLater(new ScrollToPathTask(this, path));

			return true;
		}
		else
		{
			this.sourceListener.itemNotFound(item);
			return false;
		}
	}


	public final boolean selectItems(T[] items)
	{
		TreePath path;
		boolean selected = false;

		// The selection is cleared first. Each path that is found is expanded, added and scrolled
		// to right away, and the method returns true if at least one item had a path. Unlike
		// selectItem, items without a path are not reported.
		this.tree.clearSelection();

		for (T item : items)
		{
			if ((path = this.dataSource.getPathOf(item)) != null)
			{
				this.tree.makeVisible(path);
				this.tree.addSelectionPath(path);
				this.tree.scrollPathToVisible(path);

				selected = true;
			}
		}

		return selected;
	}


	/**
	 * No value-is-adjusting check here, so each selection event fires a state change.
	 */
	public void valueChanged(TreeSelectionEvent e)
	{
		fireStateChanged();
	}
}
