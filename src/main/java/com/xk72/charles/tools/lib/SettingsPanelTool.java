package com.xk72.charles.tools.lib;

import com.xk72.charles.gui.settings.SettingsPanel;

/**
 * A tool that is set up through its own settings panel.
 */
public abstract class SettingsPanelTool extends Tool {
  public SettingsPanelTool(String name) {
    super(name);
  }

  @Override
  public boolean hasSettingsPanel() {
    // Always true, so the tool's menu item shows "..." and opens its settings dialog.
    return true;
  }

  @Override
  public abstract SettingsPanel getSettingsPanel();
}
