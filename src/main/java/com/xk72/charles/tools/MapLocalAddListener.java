/*
 * Adds a new Map Local mapping once an editor accepts it: the mapping is appended to the shared
 * list, the tool is switched on if it was off, the tool is refreshed and the configuration is
 * saved.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ValueCallback;

import java.util.List;

final class MapLocalAddListener implements ValueCallback {

	/**
	 * This is the configuration's own list, so adding to it changes the live settings directly.
	 */
	private List mappings;
	private MapLocalTool.MapLocalConfiguration configuration;
	private MapLocalTool tool;

	MapLocalAddListener(MapLocalTool tool, List mappings, MapLocalTool.MapLocalConfiguration configuration) {
		this.tool = tool;
		this.mappings = mappings;
		this.configuration = configuration;
	}

	/**
	 * The order matters: the list and the enabled flag change before update so the refreshed tool
	 * sees them, and saving comes last so it stores the finished state.
	 */
	private void addMapping(MapLocalTool.MapLocalConfiguration.MapLocalMapping mapping) {
		mappings.add(mapping);
		// A newly added mapping would have no effect while the tool is disabled, so adding one
		// turns the tool on.
		if (!configuration.isToolEnabled()) configuration.setToolEnabled(true);
		tool.update();
		tool.ctx.saveConfig();
	}

	public final void accept(Object value) {
		// Any value that is not a MapLocalMapping fails this cast with a ClassCastException.
		addMapping((MapLocalTool.MapLocalConfiguration.MapLocalMapping) value);
	}
}
