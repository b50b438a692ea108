package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class BlacklistTool extends AbstractFilterTool implements LocationSelectingTool {
  private static int defaultLimit = 60;

  public BlacklistTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.Blacklist.name"));
  }

  public KeyStroke getAccelerator() {
    return KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  }

  public SettingsPanel getSettingsPanel() {
    return new BlacklistTool$MySettingsPanel(this, this.getName());
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new BlacklistTool$BlacklistConfiguration();
  }

  /**
   * Active only when the base conditions hold and at least one listed location is enabled; an
   * empty list keeps the filter off.
   */
  protected boolean isActiveConfiguration(EnabledToolConfiguration config) {
    boolean active;
    if (super.isActiveConfiguration(config)) {
      BlacklistTool$BlacklistConfiguration blacklistConfig = (BlacklistTool$BlacklistConfiguration)config;
      active = blacklistConfig.getLocations().isAnyEnabled();
    } else {
      active = false;
    }

    return active;
  }

  protected CharlesToolFilter newFilter() {
    return new BlacklistFilter(this, (byte)0);
  }

  /**
   * Returns false without updating or saving when the configuration reports no change.
   */
  public boolean selectLocation(Location location) {
    BlacklistTool$BlacklistConfiguration config = (BlacklistTool$BlacklistConfiguration)this.getConfiguration();
    if (config.selectLocation(location)) {
      this.update();
      // Persisted immediately so the selection survives a restart.
      super.ctx.saveConfig();
      return true;
    } else {
      return false;
    }
  }

  public boolean deselectLocation(Location location) {
    BlacklistTool$BlacklistConfiguration config = (BlacklistTool$BlacklistConfiguration)this.getConfiguration();
    if (config.deselectLocation(location)) {
      this.update();
      super.ctx.saveConfig();
      return true;
    } else {
      return false;
    }
  }

  /**
   * True when the location matches any stored pattern.
   */
  public boolean isSelectedLocation(Location location) {
    BlacklistTool$BlacklistConfiguration config = (BlacklistTool$BlacklistConfiguration)this.getConfiguration();
    return LocationMatcher.matches(location, config.getLocations().getLocationPatterns());
  }
}
