/*
 * Passes a boolean property's new value to each direct child of the panel; grandchildren are not
 * visited, since only getComponents is walked.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class PanelEnabledListener implements PropertyChangeListener {
	private EnableAwareJPanel panel;

	PanelEnabledListener(EnableAwareJPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		boolean enabled = (Boolean) evt.getNewValue();
		for (Component c : panel.getComponents()) {
			c.setEnabled(enabled);
		}
	}
}
