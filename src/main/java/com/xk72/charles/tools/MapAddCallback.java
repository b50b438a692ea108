/*
 * Receives an edited mapping from a GUI callback and appends it to the shared mapping list. It
 * then turns the tool on if it was off, refreshes the tool and saves the configuration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ValueCallback;

final class MapAddCallback implements ValueCallback {
  private java.util.List list;
  private MapTool.MapConfiguration configuration;
  private MapTool tool;

  MapAddCallback(MapTool tool, java.util.List list, MapTool.MapConfiguration configuration) {
    this.tool = tool;
    this.list = list;
    this.configuration = configuration;
  }

  @Override
  public final void accept(Object value) {
    // The value must be a MapMapping, or a ClassCastException is thrown before the list changes.
    MapTool.MapConfiguration.MapMapping mapping = (MapTool.MapConfiguration.MapMapping)value;
    list.add(mapping);
    if (!configuration.isToolEnabled()) {
      configuration.setToolEnabled(true);
    }
    tool.update();
    tool.ctx.saveConfig();
  }
}
