package com.xk72.charles.gui.settings;

import com.xk72.charles.config.Configuration;

/**
 * A settings panel whose form can be written to a file and filled from one.
 */
public interface ImportExportPanel<T extends Configuration> {

  /**
   * A new configuration holding the values in the form.
   */
  T getExportConfiguration();

  /**
   * Fills the form from the configuration; nothing is saved until the dialog is saved.
   */
  void setImportedConfiguration(T configuration);
}
