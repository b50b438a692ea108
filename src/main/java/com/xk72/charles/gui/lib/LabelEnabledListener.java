/*
 * Copies a boolean property's new value into the label's enabled state; a null new value would
 * throw NullPointerException on unboxing.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class LabelEnabledListener implements PropertyChangeListener {
	private EnableAwareJLabel label;

	LabelEnabledListener(EnableAwareJLabel label) {
		this.label = label;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent evt) {
		label.setEnabled((Boolean) evt.getNewValue());
	}
}
