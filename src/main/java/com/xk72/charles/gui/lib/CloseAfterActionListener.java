/*
 * Runs the wrapped OK action, then disposes the dialog; if the action throws, dispose is skipped
 * and the dialog stays open.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class CloseAfterActionListener implements ActionListener {
	private ActionListener listener;
	private JDialog dialog;

	CloseAfterActionListener(ActionListener listener, JDialog dialog) {
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed( ActionEvent e) {
		listener.actionPerformed(e);
		dialog.dispose();
	}
}
