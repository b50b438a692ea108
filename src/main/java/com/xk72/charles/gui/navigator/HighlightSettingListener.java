/*
 * Turns each change of the tree-highlighting setting into a call that switches highlighting on the
 * navigator's tree on or off, taking the new Boolean value from the event.
 */
package com.xk72.charles.gui.navigator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HighlightSettingListener implements PropertyChangeListener
{
	private TreeNavigator navigator;


	HighlightSettingListener(TreeNavigator navigator)
	{
		this.navigator = navigator;
	}


	public final void propertyChange(PropertyChangeEvent evt)
	{
		boolean enabled = (Boolean)evt.getNewValue();
		this.navigator.tree.setHighlightingEnabled(enabled);
	}
}
