package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

/**
 * Tool that maps requests matching a source location to a destination location, using its own
 * configuration and filter.
 */
public class MapTool extends AbstractFilterTool implements LocationUsingTool {

	final static Logger log = Logger.getLogger("com.xk72.charles.tools.MapTool");

	private static int rowLimit = 10;

	public MapTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Map.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shortcut is the platform menu key plus Shift plus M.
		return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK);
	}

	public SettingsPanel getSettingsPanel() {
		return new MapTool$MySettingsPanel(this, getName());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	protected Configuration newConfiguration() {
		return new MapTool$MapConfiguration();
	}

	protected CharlesToolFilter newFilter() {
		return new MapRemoteFilter();
	}

	/**
	 * Opens the mapping editor for a location: edits the first existing mapping that matches it,
	 * or starts a new mapping whose source is the location.
	 */
	public void useLocation(Location location) {
		MapTool$MapConfiguration config = (MapTool$MapConfiguration)getConfiguration();
		List mappings = config.getMappings();
		// Passing false to find is kept as is; a matching mapping is edited in place rather than
		// duplicated.
		MapTool$MapConfiguration$MapMapping existingMapping = (MapTool$MapConfiguration$MapMapping)LocationMatcher.findMatch(location, mappings, false);
		MapTool$MapFormPanel formPanel = new MapTool$MapFormPanel(null);		
		if (existingMapping != null) {
			// The index is taken so the replace callback writes the edited mapping back into the
			// same slot.
			int i = mappings.indexOf(existingMapping);
			formPanel.editDirect(existingMapping, new MapReplaceCallback(this,mappings, i, config));			
		} else {
			existingMapping = new MapTool$MapConfiguration$MapMapping();
			existingMapping.setSourceLocation(location);
				formPanel.editDirect(existingMapping, new MapAddCallback(this,mappings, config));
		}
	}

	/**
	 * True when any configured mapping matches the location.
	 */
	public boolean isUsingLocation(Location location) {
		MapTool$MapConfiguration config = (MapTool$MapConfiguration)getConfiguration();
		return LocationMatcher.matches(location, config.getMappings());
	}
}
