/*
 * Exports the active settings tab to an XML file, but only when that panel supports import and
 * export. It asks the dialog for a chooser, proposes a file named after the panel title, and
 * passes the panel's export configuration to the dialog's static writer.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ExportAction extends AbstractAction {

  final SettingsDialog settingsDialog;

  ExportAction(SettingsDialog settingsDialog) {
    this.settingsDialog = settingsDialog;
  }

  @SuppressWarnings("unchecked")
  public void actionPerformed(ActionEvent e) {
    SettingsPanel panel = settingsDialog.getActivePanel();
    if (panel instanceof ImportExportPanel) {
      JFileChooser fileChooser = settingsDialog.createFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      // The proposed name comes from the panel title, e.g. "Startup.xml" for the Startup panel.
      fileChooser.setSelectedFile(new File(panel.getTitle() + ".xml"));
      int result = fileChooser.showSaveDialog(settingsDialog);
      if (result == JFileChooser.APPROVE_OPTION) {
        // write out the configuration
        File selectedFile = fileChooser.getSelectedFile();
        // Appends .xml when the chosen name lacks it, e.g. "Startup" becomes "Startup.xml" in the
        // same folder; the check is case-sensitive, so "a.XML" becomes "a.XML.xml".
        if (!selectedFile.getName().endsWith(".xml")) {
          selectedFile = new File(selectedFile.getParentFile(), selectedFile.getName() + ".xml");
        }
        settingsDialog.writeConfiguration(((ImportExportPanel) panel).getExportConfiguration(), selectedFile);
      }
    }
  }
}
