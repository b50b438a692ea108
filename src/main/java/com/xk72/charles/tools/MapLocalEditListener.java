/*
 * Replaces an existing Map Local mapping once an editor accepts the changed copy: the list slot is
 * overwritten, the tool is switched on if needed, refreshed, and the configuration saved.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ValueCallback;

import java.util.List;

class MapLocalEditListener implements ValueCallback<MapLocalTool.MapLocalConfiguration.MapLocalMapping> {

	final List mappings;
	/**
	 * The slot is fixed when the listener is created; if the list is reordered or shortened before
	 * accept runs, a different mapping is replaced or set throws IndexOutOfBoundsException.
	 */
	final int index;
	final MapLocalTool.MapLocalConfiguration configuration;
	final MapLocalTool tool;

	MapLocalEditListener(MapLocalTool tool, List mappings, int index, MapLocalTool.MapLocalConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.index = index;
		this.configuration = configuration;
	}

	public void accept(MapLocalTool.MapLocalConfiguration.MapLocalMapping mapping) {
		mappings.set(index, mapping);
		// As with adding, an edit turns the tool on, so the changed mapping takes effect at once.
		if (!configuration.isToolEnabled()) configuration.setToolEnabled(true);
		tool.update();
		tool.ctx.saveConfig();
	}
}
