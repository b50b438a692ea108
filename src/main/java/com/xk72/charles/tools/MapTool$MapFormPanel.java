package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;
import com.xk72.charles.gui.settings.SettingsException;

import java.awt.Component;

/**
 * Editor for a single mapping with "Map From" and "Map To" location fields.
 */
class MapTool$MapFormPanel extends AbstractSettingsFormPanel<MapTool$MapConfiguration$MapMapping> {
	private final LocationFormPanel source;
	private final LocationFormPanel dest;
	private MapTool$MapConfiguration$MapMapping value;

	public MapTool$MapFormPanel(Component parent) {
		super("Edit Mapping", parent);
		setHelp(ctx.getBundle().getString("tools.Map.editor.help"));
		setLayout(FormUtils.createMigLayout(null,false,false));
		source = new LocationFormPanel("Map From");
		add(source.getPanel());
		dest = new LocationFormPanel("Map To");
		add(dest.getPanel());
		String blurb = ctx.getBundle().getString("tools.Map.editor.blurb");
		// The explanatory text is added only when the bundle supplies a non-empty string.
		if (blurb != null && blurb.length() > 0) {
			add(FormUtils.createReadOnlyTextArea(blurb),"span,left,growx");
		}
	}

	@Override
	public void setValue(MapTool$MapConfiguration$MapMapping mapping) {
		this.value = mapping;
		source.setLocation(mapping.getSourceLocation());
		dest.setLocation(mapping.getDestLocation());
	}

	@Override
	public MapTool$MapConfiguration$MapMapping getValue() {
		return value;
	}

	@Override
	public boolean preSave() throws SettingsException {
		return super.preSave();
	}

	@Override
	public boolean save() {
		// Writes back into the same mapping object given to setValue, so the caller sees the edits
		// without a copy.
		value.setSourceLocation(source.getLocation());
		value.setDestLocation(dest.getLocation());
		return true;
	}
}
