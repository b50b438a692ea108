package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.NumberedTableModel;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.util.ListRowConverter;

/**
 * Settings page listing mappings in an ordered, editable table.
 */
class MapTool$MySettingsPanel extends EnabledToolSettingsPanel<MapTool$MapConfiguration> {

	private final MapTool$MySettingsPanel$MapMappingTableModel tableModel;
	final MapTool tool;

	public MapTool$MySettingsPanel(MapTool tool, String name) {
		super(name,CharlesContext.getInstance().getBundle().getString("tools.Map.blurb"));
		this.tool = tool;
		setHelp(ctx.getBundle().getString("tools.Map.help"));
		tableModel = new MapTool$MySettingsPanel$MapMappingTableModel(this);
		NumberedTableModel numberedModel = new NumberedTableModel(tableModel);
		AddRemoveUpDownTableHelper helper = new AddRemoveUpDownTableHelper(numberedModel);
		MapTool$MapFormPanel formPanel = new MapTool$MapFormPanel(this);
		helper.setRowEditor(formPanel);
		add(helper.getPanel());
		// Tethering to the mode control ties the table's enabled state to whether the tool is
		// enabled.
		pMode.tether(helper);
	}

	@Override
	protected MapTool$MapConfiguration getConfiguration() {
		return (MapTool$MapConfiguration)tool.getConfiguration();
	}

	@Override
	protected MapTool$MapConfiguration newConfiguration() {
		return new MapTool$MapConfiguration();
	}

	@Override
	protected void configurationUpdated() {
		tool.update();
	}

	@Override
	protected void populate(MapTool$MapConfiguration config) {
		// Table row order becomes mapping order, which decides which mapping matches first.
		config.setMappings(tableModel.getRows());
	}

	@Override
	protected void importConfiguration(MapTool$MapConfiguration config) {
		// Rows are loaded through ListRowConverter rather than from the configuration's list
		// itself.
		tableModel.setRows(ListRowConverter.convert(config.getMappings()));
	}
}
