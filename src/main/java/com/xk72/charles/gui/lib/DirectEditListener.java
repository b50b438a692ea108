package com.xk72.charles.gui.lib;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * When the editor's dialog is saved, its value goes to the callback.
 */
class DirectEditListener<T> implements ChangeListener {
	private final AbstractSettingsFormPanel<T> formPanel;
	private final ValueCallback<T> callback;

	DirectEditListener(AbstractSettingsFormPanel<T> formPanel, ValueCallback<T> callback) {
		this.formPanel = formPanel;
		this.callback = callback;
	}

	/**
	 * The panel's value is read when the event fires, so the callback gets whatever the panel
	 * holds after the save.
	 */
	public void stateChanged(ChangeEvent e) {
		callback.accept(formPanel.getValue());
	}
}
