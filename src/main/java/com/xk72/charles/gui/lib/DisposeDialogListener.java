/*
 * Disposes the given dialog on any action event, closing it and releasing its window resources,
 * with no other effect.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

final class DisposeDialogListener implements ActionListener {
	private JDialog dialog;

	DisposeDialogListener(JDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed( ActionEvent e) {
		dialog.dispose();
	}
}
