/*
 * Lets the user browse for a directory for the auto-save path: a directory-only chooser opens at
 * the path already typed in the panel's text field, and an approved choice is written back to that
 * field as an absolute path.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class AutoSaveBrowseListener implements ActionListener {

	private AutoSaveTool.MySettingsPanel panel;

	AutoSaveBrowseListener(AutoSaveTool.MySettingsPanel panel, AutoSaveTool tool) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		// The chooser starts at whatever text is in the path field, so an earlier choice reopens
		// where it was left.
		JFileChooser fc = new JFileChooser(panel.tfPath.getText());
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		// Only an approved choice changes the field; cancelling or closing the dialog leaves the
		// existing path untouched.
		if (fc.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
			panel.tfPath.setText(fc.getSelectedFile().getAbsolutePath());
		}
	}
}
