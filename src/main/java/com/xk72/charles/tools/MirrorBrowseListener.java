/*
 * Lets the user pick a directory for the Mirror save path. The chooser opens at the path field's
 * current text, and on approval the field receives the chosen directory's absolute path.
 */
package com.xk72.charles.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class MirrorBrowseListener implements ActionListener {
  private MirrorTool.MySettingsPanel panel;

  MirrorBrowseListener(MirrorTool.MySettingsPanel panel) {
    this.panel = panel;
  }

  public final void actionPerformed(ActionEvent e) {
    final JFileChooser chooser = new JFileChooser(panel.tfPath.getText());
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int result = chooser.showOpenDialog(panel);
    if (result == JFileChooser.APPROVE_OPTION) {
      panel.tfPath.setText(chooser.getSelectedFile().getAbsolutePath());
    }
  }
}
