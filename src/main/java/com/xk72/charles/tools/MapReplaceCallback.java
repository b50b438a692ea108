/*
 * Replaces an edited mapping at the index given when the callback was built. It then turns the
 * tool on if it was off, refreshes the tool and saves the configuration to disk.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ValueCallback;

final class MapReplaceCallback implements ValueCallback {
  private java.util.List list;
  private int index;
  private MapTool.MapConfiguration configuration;
  private MapTool tool;

  MapReplaceCallback(MapTool tool, java.util.List list, int index, MapTool.MapConfiguration configuration) {
    this.tool = tool;
    this.list = list;
    this.index = index;
    this.configuration = configuration;
  }

  @Override
  public final void accept(Object value) {
    MapTool.MapConfiguration.MapMapping mapping = (MapTool.MapConfiguration.MapMapping)value;
    // The index was fixed at construction, so it must still be within the list's bounds, or set
    // throws IndexOutOfBoundsException.
    list.set(index, mapping);
    if (!configuration.isToolEnabled()) {
      configuration.setToolEnabled(true);
    }
    tool.update();
    tool.ctx.saveConfig();
  }
}
