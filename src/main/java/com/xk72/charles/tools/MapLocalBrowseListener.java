/*
 * Handles the Map Local form's browse action with a file chooser that accepts either a file or a
 * directory. On approval, the chosen path is written into the form's local path field.
 */
package com.xk72.charles.tools;

import com.xk72.charles.export.ExportFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class MapLocalBrowseListener implements ActionListener {
  private MapLocalTool.MapLocalFormPanel formPanel;

  MapLocalBrowseListener(MapLocalTool.MapLocalFormPanel formPanel) {
    this.formPanel = formPanel;
  }

  public final void actionPerformed(ActionEvent evt) {
    final JFileChooser chooser = ExportFileChooser.createChooser();
    chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    chooser.setDialogTitle("Select a file or directory for the root of the mapping");
    chooser.setApproveButtonText("Select");
    int result = chooser.showOpenDialog(formPanel);
    // Cancelling or closing the dialog leaves the field's existing text as it was.
    if (result == JFileChooser.APPROVE_OPTION) {
      final File selected = chooser.getSelectedFile();
      formPanel.localPath.setText(selected.getPath());
    }
  }
}
