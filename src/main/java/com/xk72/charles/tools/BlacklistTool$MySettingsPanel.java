package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.util.ListRowConverter;

class BlacklistTool$MySettingsPanel extends EnabledToolSettingsPanel<BlacklistTool$BlacklistConfiguration> {
  private final LocationsTableHelper hostsTable;
  final BlacklistTool tool;

  public BlacklistTool$MySettingsPanel(BlacklistTool tool, String title) {
    super(title, CharlesContext.getInstance().getBundle().getString("tools.Blacklist.blurb"));
    this.tool = tool;
    super.setHelp(super.ctx.getBundle().getString("tools.Blacklist.help"));
    this.hostsTable = new LocationsTableHelper();
    this.hostsTable.setBorderTitle(super.ctx.getBundle().getString("tools.gen.locations.name"));
    // The hosts table follows the enable/disable mode control.
    super.pMode.tether(this.hostsTable);
    this.add(this.hostsTable.getPanel());
  }

  protected BlacklistTool$BlacklistConfiguration getConfiguration() {
    return (BlacklistTool$BlacklistConfiguration)this.tool.getConfiguration();
  }

  protected BlacklistTool$BlacklistConfiguration newConfiguration() {
    return new BlacklistTool$BlacklistConfiguration();
  }

  protected void configurationUpdated() {
    this.tool.update();
  }

  protected void populate(BlacklistTool$BlacklistConfiguration config) {
    // Replaces the whole location list with the table rows.
    config.setLocations(new LocationPatternConfiguration(this.hostsTable.getModel().getRows()));
  }

  protected void importConfiguration(BlacklistTool$BlacklistConfiguration config) {
    // Rows are converted from the stored patterns into table rows.
    this.hostsTable.getModel().setRows(ListRowConverter.convert(config.getLocations().getLocationPatterns()));
  }
}
