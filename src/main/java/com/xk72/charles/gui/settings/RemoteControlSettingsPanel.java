package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RemoteControlConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;

/**
 * Remote Control: whether the proxy may be controlled remotely; the Proxy menu ticks its item while
 * this is on.
 */
public class RemoteControlSettingsPanel extends AbstractImportExportSettingsPanel<RemoteControlConfiguration> {
  private final JCheckBox cbEnabled = new JCheckBox("Enable remote control");
  private final JTextArea blurb = FormUtils.createTextArea("While enabled, the proxy may be controlled by requests sent through it.");

  public RemoteControlSettingsPanel() {
    super("Remote Control");
    setLayout(FormUtils.createWideLayout());
    cbEnabled.addActionListener(new RemoteControlActionListener(this));
    add(cbEnabled);
    add(blurb, "gap indent");
  }

  /**
   * The text under the check box is greyed while remote control is off.
   */
  void updateEnabledState() {
    blurb.setEnabled(cbEnabled.isSelected());
  }

  @Override
  protected RemoteControlConfiguration getConfiguration() {
    return ctx.getConfiguration().getRemoteControlConfiguration();
  }

  @Override
  protected RemoteControlConfiguration newConfiguration() {
    return new RemoteControlConfiguration();
  }

  @Override
  protected void getPanelConfiguration(RemoteControlConfiguration configuration) {
    // Only the check box is saved; the text below it is there to be read and is never saved.
    configuration.setEnabled(cbEnabled.isSelected());
  }

  @Override
  protected void setPanelConfiguration(RemoteControlConfiguration configuration) {
    cbEnabled.setSelected(configuration.isEnabled());
    // setSelected fires no action event, so without this call the text would keep the greyed or
    // enabled look it had before the load.
    updateEnabledState();
  }
}
