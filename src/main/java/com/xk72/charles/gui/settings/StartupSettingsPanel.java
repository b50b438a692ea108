/*
 * Settings page with three startup checkboxes that mirror StartupConfiguration. The constructor
 * loads the live configuration into the boxes, save writes them back into that live object, and
 * export builds a fresh configuration from them. Import reuses the loading step, so an imported
 * file changes only the boxes until the dialog saves.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.StartupConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;

public class StartupSettingsPanel
        extends SettingsPanel
        implements ImportExportPanel<StartupConfiguration> {


  private final JCheckBox bNewSession  = new JCheckBox("Open a new session");
  private final JCheckBox bThrottling = new JCheckBox("Start throttling");
  private final JCheckBox bCheckUpdates = new JCheckBox("Check for updates");

  public StartupSettingsPanel() {
    super("Startup");

    // Safe before layout because the checkboxes are field initializers and already exist.
    setImportedConfiguration(ctx.getConfiguration().getStartupConfiguration());

    setLayout(FormUtils.createMigLayout(null, false, false));

    add(bNewSession);
    add(bThrottling);
    add(bCheckUpdates);
  }

  public static void main(String[] args) {
    new StartupSettingsPanel().test();
  }

  /**
   * A new object, so exporting never alters the live configuration.
   */
  public StartupConfiguration getExportConfiguration() {
    StartupConfiguration conf = new StartupConfiguration();
    applyToConfiguration(conf);
    return conf;
  }

  public void setImportedConfiguration(StartupConfiguration configuration) {
    bNewSession.setSelected(configuration.isNewSession());
    bThrottling.setSelected(configuration.isThrottling());
    bCheckUpdates.setSelected(configuration.isCheckUpdates());
  }

  /**
   * Writes into the object held by the context; SettingsDialog then persists it when its
   * saveConfig is set.
   */
  public boolean save() {
    applyToConfiguration(ctx.getConfiguration().getStartupConfiguration());
    return true;
  }

  private void applyToConfiguration(StartupConfiguration conf) {
    conf.setNewSession(bNewSession.isSelected());
    conf.setThrottling(bThrottling.isSelected());
    conf.setCheckUpdates(bCheckUpdates.isSelected());
  }
}
