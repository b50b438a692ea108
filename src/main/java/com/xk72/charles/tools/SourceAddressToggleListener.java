/*
 * Enables the port forwarding form's source address field only while its checkbox is ticked.
 */
package com.xk72.charles.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SourceAddressToggleListener implements ItemListener {
  private PortForwardingTool.MySettingsPanel.PortForwardingFormPanel formPanel;

  SourceAddressToggleListener(PortForwardingTool.MySettingsPanel.PortForwardingFormPanel formPanel, PortForwardingTool.MySettingsPanel settingsPanel) {
    this.formPanel = formPanel;
  }

  public final void itemStateChanged(ItemEvent event) {
    // Reads the checkbox itself, so the field matches its current state.
    this.formPanel.sourceAddress.setEnabled(this.formPanel.sourceAddressEnabled.isSelected());
  }
}
