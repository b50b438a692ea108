package com.xk72.charles.gui.settings;

import com.xk72.charles.config.Configuration;

/**
 * A settings panel over one configuration section: the form is filled from the section when the
 * dialog opens, written back to it on save, and can be exported to and imported from a file.
 */
public abstract class AbstractImportExportSettingsPanel<T extends Configuration> extends SettingsPanel implements ImportExportPanel<T> {

  public AbstractImportExportSettingsPanel(String title) {
    super(title);
  }

  /**
   * The section in force.
   */
  protected abstract T getConfiguration();

  /**
   * A new section to export into, so exporting leaves the section in force alone.
   */
  protected abstract T newConfiguration();

  /**
   * Copies the form into the configuration.
   */
  protected abstract void getPanelConfiguration(T configuration);

  /**
   * Fills the form from the configuration.
   */
  protected abstract void setPanelConfiguration(T configuration);

  /**
   * Called after a save so that the program acts on the changed section.
   */
  protected void configurationUpdated() {
  }

  protected void init() {
    setPanelConfiguration(getConfiguration());
  }

  public boolean save() {
    // The form is written into the section in force, then the program is told. This save always
    // succeeds.
    getPanelConfiguration(getConfiguration());
    configurationUpdated();
    return true;
  }

  public T getExportConfiguration() {
    T configuration = newConfiguration();
    // Only the form is read. The section in force is not touched.
    getPanelConfiguration(configuration);
    return configuration;
  }

  public void setImportedConfiguration(T configuration) {
    // Import only fills the form. The section changes when the panel is saved.
    setPanelConfiguration(configuration);
  }
}
