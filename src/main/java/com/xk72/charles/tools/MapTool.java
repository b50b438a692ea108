/*
 * Map Remote redirects requests from a source location to a destination location. The tool creates
 * a MapConfiguration holding an ordered list of MapMapping rows, and a MapRemoteFilter applies
 * those mappings. The settings panel edits the rows through a numbered table, and MapFormPanel
 * edits a single mapping. useLocation opens that same form straight from a chosen location. Edits
 * made in the form are written into the mapping object passed to it. Add and replace callbacks
 * then place that object in the live list.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.EnabledRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;
import com.xk72.charles.gui.lib.NumberedTableModel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatchable;
import com.xk72.net.LocationMatcher;
import com.xk72.util.ListRowConverter;

import java.awt.Component;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.KeyStroke;

/**
 * As a LocationUsingTool it can open an editor for a given location and report whether a location
 * is already mapped.
 */
public class MapTool extends AbstractFilterTool implements LocationUsingTool {

	final static Logger log = Logger.getLogger("com.xk72.charles.tools.MapTool");

	public MapTool() {
		super(CharlesContext.getInstance().getBundle().getString("tools.Map.name"));
	}

	@Override
	public KeyStroke getAccelerator() {
		// Shortcut is Shift plus the platform menu key plus M.
		return KeyStroke.getKeyStroke(KeyEvent.VK_M, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK);
	}

	public SettingsPanel getSettingsPanel() {
		return new MapTool.MySettingsPanel(this, getName());
	}

	public boolean hasSettingsPanel() {
		return true;
	}

	protected Configuration newConfiguration() {
		return new MapTool.MapConfiguration();
	}

	protected CharlesToolFilter newFilter() {
		// The filter is built without a reference to this tool.
		return new MapRemoteFilter();
	}

	/**
	 * Opens the mapping editor for a location: if an existing mapping already covers it, that
	 * mapping is edited and written back at its position; otherwise a new mapping with this source
	 * is offered and appended.
	 */
	public void useLocation(Location location) {
		MapTool.MapConfiguration config = (MapTool.MapConfiguration)getConfiguration();
		List mappings = config.getMappings();
		// The third argument to findMatch is passed as false here; the result is cast because the
		// mappings list is raw.
		MapTool.MapConfiguration.MapMapping existingMapping = (MapTool.MapConfiguration.MapMapping)LocationMatcher.findMatch(location, mappings, false);
		// A null parent is passed because this editor is not opened from a settings panel.
		MapTool.MapFormPanel formPanel = new MapTool.MapFormPanel(null);		
		if (existingMapping != null) {
			// MapMapping does not override equals, so indexOf finds the very object that findMatch
			// returned.
			int index = mappings.indexOf(existingMapping);
			formPanel.editDirect(existingMapping, new MapReplaceCallback(this,mappings, index, config));			
		} else {
			existingMapping = new MapTool.MapConfiguration.MapMapping();
			existingMapping.setSourceLocation(location);
				formPanel.editDirect(existingMapping, new MapAddCallback(this,mappings, config));
		}
	}

	public boolean isUsingLocation(Location location) {
		MapTool.MapConfiguration config = (MapTool.MapConfiguration)getConfiguration();
		// Reports whether any mapping matches the location, using each mapping's source location.
		return LocationMatcher.matches(location, config.getMappings());
	}

/**
 * The Map Remote settings: its mappings, in the order they are tried.
 */
public static class MapConfiguration extends EnabledToolConfiguration {
	/**
	 * The order of the rows is the order shown in the table and kept through populate.
	 */
	private List<MapMapping> mappings = new ArrayList<MapMapping>();

	/** The live list. */
	public List<MapMapping> getMappings() {
		// Callers such as useLocation add to this list directly, changing the configuration in
		// place.
		return mappings;
	}

	public void setMappings(List<MapMapping> mappings) {
		this.mappings = mappings;
	}

/**
 * XStream writes each mapping as a mapMapping element.
 */
@XStreamAlias("mapMapping")
public static class MapMapping implements Enableable, LocationMatchable, Serializable, Cloneable {

	private Location sourceLocation;
	private Location destLocation;
	private boolean enabled;

	public MapMapping() {
		// Every mapping starts enabled, including those made by the table's newRow.
		this.enabled = true;
	}

	public MapMapping(Location sourceLocation, Location destLocation) {
		this();
		this.sourceLocation = sourceLocation;
		this.destLocation = destLocation;
	}

	/** @deprecated */
	public MapMapping(String source, String dest) {
		this();
		this.sourceLocation = new Location(source);
		this.destLocation = Location.parse(dest);
	}

	public MapTool.MapConfiguration.MapMapping clone() {
		try {
			// The copy is shallow, so both copies share the same Location objects; the catch
			// cannot run, because the class implements Cloneable.
			return (MapTool.MapConfiguration.MapMapping)super.clone();
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	public Location getDestLocation() {
		return destLocation;
	}

	public void setDestLocation(Location destLocation) {
		this.destLocation = destLocation;
	}

	public Location getSourceLocation() {
		return sourceLocation;
	}

	public void setSourceLocation(Location sourceLocation) {
		this.sourceLocation = sourceLocation;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Location getLocation() {
		// Matching uses the source location, so a request is matched on where it was going, not
		// where it is sent.
		return getSourceLocation();
	}

	//
	// Deprecated for serialisation compatibility:
	//

	/** @deprecated */
	public String getSource() {
		// Returning null leaves the old string property empty when written, while the setters
		// below still read it from older saved settings.
		return null;
	}

	/** @deprecated */
	public void setSource(String source) {
		// A null string is ignored, so a location set by another route is not cleared.
		if (source != null) {
			this.sourceLocation = new Location(source);
		}
	}

	/** @deprecated */
	public String getDest() {
		return null;
	}

	/** @deprecated */
	public void setDest(String dest) {
		if (dest != null) {
			this.destLocation = Location.parse(dest);
		}
	}
}
}

/**
 * Edits one mapping in a form: setValue loads the source and destination into two location panels,
 * and save writes them back into the same object that was passed in.
 */
static class MapFormPanel extends AbstractSettingsFormPanel<MapTool.MapConfiguration.MapMapping> {
	private final LocationFormPanel source;
	private final LocationFormPanel dest;
	private MapTool.MapConfiguration.MapMapping value;

	public MapFormPanel(Component parent) {
		super("Edit Mapping", parent);
		setHelp(ctx.getBundle().getString("tools.Map.editor.help"));
		setLayout(FormUtils.createMigLayout(null,false,false));
		source = new LocationFormPanel("Map From");
		add(source.getPanel());
		dest = new LocationFormPanel("Map To");
		add(dest.getPanel());
		String blurb = ctx.getBundle().getString("tools.Map.editor.blurb");
		// The explanatory text is added only when the bundle gives a non-empty string.
		if (blurb != null && blurb.length() > 0) {
			add(FormUtils.createReadOnlyTextArea(blurb),"span,left,growx");
		}
	}

	@Override
	public void setValue(MapTool.MapConfiguration.MapMapping mapping) {
		// The object is kept by reference; save changes it in place, and getValue returns that
		// same object to the caller.
		this.value = mapping;
		source.setLocation(mapping.getSourceLocation());
		dest.setLocation(mapping.getDestLocation());
	}

	@Override
	public MapTool.MapConfiguration.MapMapping getValue() {
		return value;
	}

	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	@Override
	public boolean save() {
		// save always returns true; any check happens in preSave.
		value.setSourceLocation(source.getLocation());
		value.setDestLocation(dest.getLocation());
		return true;
	}
}

/**
 * Lists the mappings in a table: the row model is wrapped by a numbering model, a helper adds,
 * removes and reorders rows, and a MapFormPanel edits a row. populate and importConfiguration move
 * the rows between the table and the configuration.
 */
static class MySettingsPanel extends EnabledToolSettingsPanel<MapTool.MapConfiguration> {

	private final MapTool.MySettingsPanel.MapMappingTableModel tableModel;
	final MapTool tool;

	public MySettingsPanel(MapTool tool, String name) {
		super(name,CharlesContext.getInstance().getBundle().getString("tools.Map.blurb"));
		this.tool = tool;
		setHelp(ctx.getBundle().getString("tools.Map.help"));
		tableModel = new MapTool.MySettingsPanel.MapMappingTableModel(this);
		NumberedTableModel numberedModel = new NumberedTableModel(tableModel);
		AddRemoveUpDownTableHelper helper = new AddRemoveUpDownTableHelper(numberedModel);
		MapTool.MapFormPanel formPanel = new MapTool.MapFormPanel(this);
		helper.setRowEditor(formPanel);
		add(helper.getPanel());
		// The table helper is tethered to the mode control, which ties it to the tool's enabled
		// setting.
		pMode.tether(helper);
	}

	@Override
	protected MapTool.MapConfiguration getConfiguration() {
		return (MapTool.MapConfiguration)tool.getConfiguration();
	}

	@Override
	protected MapTool.MapConfiguration newConfiguration() {
		return new MapTool.MapConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		// After the settings change, the tool is refreshed so its filter sees the new mappings.
		tool.update();
	}

	@Override
	protected void populate(MapTool.MapConfiguration config) {
		// The configuration receives the table's rows, in table order, as its new mappings list.
		config.setMappings(tableModel.getRows());
	}

	@Override
	protected void importConfiguration(MapTool.MapConfiguration config) {
		// Rows are converted from the configuration's list before being loaded, rather than being
		// handed the list object itself.
		tableModel.setRows(ListRowConverter.convert(config.getMappings()));
	}

	/**
	 * The mappings table: enabled, then the source and destination locations.
	 */
	static class MapMappingTableModel extends EnabledRowsTableModel<MapTool.MapConfiguration.MapMapping> {
		MapMappingTableModel(MySettingsPanel owner) {
			super("", "Map From", "Map To");
		}

		protected Object getText(MapTool.MapConfiguration.MapMapping row, int column) {
			// Column 1 shows the source and every other column reaches the destination branch;
			// String.valueOf turns an unset location into the text "null".
			return column == 1 ? String.valueOf(row.getSourceLocation()) : String.valueOf(row.getDestLocation());
		}

		public MapTool.MapConfiguration.MapMapping newRow() {
			return new MapTool.MapConfiguration.MapMapping();
		}
	}
}
}
