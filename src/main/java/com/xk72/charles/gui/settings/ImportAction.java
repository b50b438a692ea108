/*
 * Imports an XML file into the active settings tab when that panel supports import and export. It
 * reads the file through the dialog and works out the panel's configuration class from the panel's
 * ImportExportPanel type argument. When the file holds a whole CharlesConfiguration or a
 * CharlesExport, it uses the option matched by panel title and class to pick out the relevant
 * part. Only a result of the expected class reaches the panel; anything else reports an error
 * naming the file and the expected type.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.util.TypeUtils;

import java.awt.event.ActionEvent;
import java.lang.reflect.Type;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

class ImportAction extends AbstractAction {

  final SettingsDialog settingsDialog;

  ImportAction(SettingsDialog settingsDialog) {
    this.settingsDialog = settingsDialog;
  }

  public void actionPerformed(ActionEvent e) {

    SettingsPanel panel = settingsDialog.getActivePanel();
    if (panel instanceof ImportExportPanel) {
      JFileChooser fileChooser = settingsDialog.createFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int result = fileChooser.showOpenDialog(settingsDialog);
      if (result == JFileChooser.APPROVE_OPTION) {
        Class panelClass = panel.getClass();
        Class configurationClass = null;
        // Asks for the panel's first type argument to ImportExportPanel, e.g. StartupConfiguration
        // for StartupSettingsPanel; when that is not a plain Class, configurationClass stays null.
        Type type = TypeUtils.getTypeArgument(panelClass, ImportExportPanel.class, 0);
        if (type instanceof Class) {
          configurationClass = (Class) type;
        }

        // read in the configuration
        Object imported = settingsDialog.readConfiguration(fileChooser.getSelectedFile());
        // A whole configuration or export file is narrowed to this panel's part; with no matching
        // option the object stays as read and then fails the class check below.
        if (imported instanceof CharlesConfiguration) {
          ImportExportDialog.Option option = ImportExportDialog.findOption(panel.getTitle(), configurationClass);
          if (option != null) {
            imported = option.get((CharlesConfiguration) imported);
          }
        }
        else if (imported instanceof ImportExportDialog.CharlesExport) {
          ImportExportDialog.Option option = ImportExportDialog.findOption(panel.getTitle(), configurationClass);
          if (option != null) {
            imported = option.get((ImportExportDialog.CharlesExport) imported);
          }
        }
        // readConfiguration returns null when reading fails, so an unreadable file also ends in
        // the error message.
        if (imported != null && configurationClass.isInstance(imported)) {
          ((ImportExportPanel) panel).setImportedConfiguration((Configuration) imported);
        }
        else {
          CharlesContext.getInstance().error("Incorrect configuration type", String.format("The file '%s' did not contain configuration of type %s", fileChooser.getSelectedFile(), configurationClass.getSimpleName()));
        }
      }
    }
  }

  /**
   * The cast requires a panel that implements ImportExportPanel, otherwise it throws
   * ClassCastException.
   */
  private static void importConfiguration(SettingsPanel panel, Configuration configuration) {
    ((ImportExportPanel) panel).setImportedConfiguration(configuration);
  }
}
