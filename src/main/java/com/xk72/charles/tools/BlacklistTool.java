/*
 * Keeps a table of location patterns for a filter tool and supplies a BlacklistFilter bound to it.
 * The patterns change through the settings table or through selectLocation and deselectLocation.
 * Each effective selection change re-runs update() and saves the configuration. Panel edits go
 * through populate and configurationUpdated instead. The tool counts as active only when the base
 * check passes and at least one location is enabled.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.util.ListRowConverter;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class BlacklistTool extends AbstractFilterTool implements LocationSelectingTool {
  public BlacklistTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.Blacklist.name"));
  }

  public KeyStroke getAccelerator() {
    // Shift plus the platform's menu shortcut key plus B.
    return KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  }

  public SettingsPanel getSettingsPanel() {
    return new BlacklistTool.MySettingsPanel(this, this.getName());
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new BlacklistTool.BlacklistConfiguration();
  }

  /**
   * Even an enabled tool stays inactive while every listed location is disabled or the list is
   * empty.
   */
  protected boolean isActiveConfiguration(EnabledToolConfiguration config) {
    boolean active;
    if (super.isActiveConfiguration(config)) {
      BlacklistTool.BlacklistConfiguration blacklistConfig = (BlacklistTool.BlacklistConfiguration)config;
      active = blacklistConfig.getLocations().isAnyEnabled();
    } else {
      active = false;
    }

    return active;
  }

  protected CharlesToolFilter newFilter() {
    return new BlacklistFilter(this);
  }

  /**
   * Returns whether the configuration changed. Only a change triggers update() and a config save,
   * so a location already selected costs nothing. deselectLocation follows the same rule.
   */
  public boolean selectLocation(Location location) {
    BlacklistTool.BlacklistConfiguration config = (BlacklistTool.BlacklistConfiguration)this.getConfiguration();
    if (config.selectLocation(location)) {
      this.update();
      super.ctx.saveConfig();
      return true;
    } else {
      return false;
    }
  }

  public boolean deselectLocation(Location location) {
    BlacklistTool.BlacklistConfiguration config = (BlacklistTool.BlacklistConfiguration)this.getConfiguration();
    if (config.deselectLocation(location)) {
      this.update();
      super.ctx.saveConfig();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Tests the location against the configured patterns, so it can report true for a location
   * covered by a wider pattern even when it was never added itself.
   */
  public boolean isSelectedLocation(Location location) {
    BlacklistTool.BlacklistConfiguration config = (BlacklistTool.BlacklistConfiguration)this.getConfiguration();
    return LocationMatcher.matches(location, config.getLocations().getLocationPatterns());
  }

@XStreamAlias("blacklist")
public static class BlacklistConfiguration extends SelectedHostsToolConfiguration {
}

static class MySettingsPanel extends EnabledToolSettingsPanel<BlacklistTool.BlacklistConfiguration> {
  private final LocationsTableHelper hostsTable;
  final BlacklistTool tool;

  public MySettingsPanel(BlacklistTool tool, String title) {
    super(title, CharlesContext.getInstance().getBundle().getString("tools.Blacklist.blurb"));
    this.tool = tool;
    super.setHelp(super.ctx.getBundle().getString("tools.Blacklist.help"));
    this.hostsTable = new LocationsTableHelper();
    this.hostsTable.setBorderTitle(super.ctx.getBundle().getString("tools.gen.locations.name"));
    // Links the hosts table to the panel's enable mode.
    super.pMode.tether(this.hostsTable);
    this.add(this.hostsTable.getPanel());
  }

  protected BlacklistTool.BlacklistConfiguration getConfiguration() {
    return (BlacklistTool.BlacklistConfiguration)this.tool.getConfiguration();
  }

  protected BlacklistTool.BlacklistConfiguration newConfiguration() {
    return new BlacklistTool.BlacklistConfiguration();
  }

  protected void configurationUpdated() {
    this.tool.update();
  }

  /**
   * Replaces the whole location list with the table's current rows instead of merging them.
   */
  protected void populate(BlacklistTool.BlacklistConfiguration config) {
    config.setLocations(new LocationPatternConfiguration(this.hostsTable.getModel().getRows()));
  }

  protected void importConfiguration(BlacklistTool.BlacklistConfiguration config) {
    // Converts the stored patterns into table rows. This is the reverse of populate.
    this.hostsTable.getModel().setRows(ListRowConverter.convert(config.getLocations().getLocationPatterns()));
  }
}
}
