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

  /**
   * Runs only when the active panel supports import. A file holding a full configuration or an
   * export bundle is narrowed to this panel's section, found by the panel title.
   */
  public void actionPerformed(ActionEvent e) {

    SettingsPanel panel;
    if ((panel = settingsDialog.getActivePanel()) instanceof ImportExportPanel) {
      JFileChooser fileChooser = settingsDialog.createFileChooser();
      fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
      int result = fileChooser.showOpenDialog(settingsDialog);
      if (result == JFileChooser.APPROVE_OPTION) {
        Class cls = panel.getClass();
        Class cls2 = null;
        // The expected configuration class is the panel's type argument to ImportExportPanel, e.g.
        // StartupConfiguration for StartupSettingsPanel.
        Type type = TypeUtils.getTypeArgument(cls, ImportExportPanel.class, 0);
        if (type instanceof Class) {
          cls2 = (Class) type;
        }

        // read in the configuration
        Object _object;
        if ((_object = settingsDialog.readConfiguration(fileChooser.getSelectedFile())) instanceof CharlesConfiguration) {
          ImportExportDialog.Option option;
          if ((option = ImportExportDialog.findOption(panel.getTitle(), cls2)) != null) {
            _object = option.get((CharlesConfiguration) _object);
          }
        }
        else if (_object instanceof ImportExportDialog.CharlesExport) {
          ImportExportDialog.Option option;
          if ((option = ImportExportDialog.findOption(panel.getTitle(), cls2)) != null) {
            _object = option.get((ImportExportDialog.CharlesExport) _object);
          }
        }
        // This assumes the type argument resolved to a Class. A null or mismatched result is
        // reported as an error and the panel is left unchanged.
        if (_object != null && cls2.isInstance(_object)) {
          Configuration config = (Configuration) _object;

          ((ImportExportPanel) panel).setImportedConfiguration(config);
        }
        else {
          CharlesContext.getInstance().error("Incorrect configuration type", String.format("The file '%s' did not contain configuration of type %s", fileChooser.getSelectedFile(), cls2.getSimpleName()));
        }
      }
    }
  }

  private static void importConfiguration(SettingsPanel panel, Configuration configuration) {
    ((ImportExportPanel) panel).setImportedConfiguration(configuration);
  }
}
