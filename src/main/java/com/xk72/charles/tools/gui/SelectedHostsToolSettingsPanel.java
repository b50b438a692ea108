/*
 * Base settings panel for tools that can run everywhere or only for listed locations: a mode panel
 * with both check boxes sits above a locations table whose enabled state is tethered to it. Saving
 * copies the two check boxes and the table rows into the configuration, and loading does the
 * reverse.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.gui.settings.AbstractImportExportSettingsPanel;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.util.ListRowConverter;

public abstract class SelectedHostsToolSettingsPanel<T extends SelectedHostsToolConfiguration> extends AbstractImportExportSettingsPanel<T> {

	private LocationsTableHelper hostsTable;
	protected ToolModePanel pMode;
	private String help;

	public SelectedHostsToolSettingsPanel(String title, String help) {
		this(title);
		this.help = help;

		pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED_SELECTED);
		hostsTable = new LocationsTableHelper();
		hostsTable.setBorderTitle(ctx.getBundle().getString("tools.gen.locations.name"));
		pMode.tether(hostsTable);

		setLayout(FormUtils.createWideLayout());
		if (this.help != null) add(FormUtils.createTextArea(help));
		add(pMode.getComponent());
		// This is called from the constructor, so a subclass's own field initialisers have not yet
		// run when afterModePanel adds its components between the mode panel and the table.
		afterModePanel();
		add(hostsTable.getPanel());
	}

	protected abstract void afterModePanel();

	/**
	 * Builds none of the widgets; only the two-argument constructor creates pMode and the table.
	 */
	public SelectedHostsToolSettingsPanel(String title) {
		super(title);
	}

	@Override
	protected void getPanelConfiguration(T configuration) {
		configuration.setToolEnabled(pMode.isEnabled());
		configuration.setUseSelectedLocations(pMode.isSelectedHosts());
		configuration.setLocations(new LocationPatternConfiguration(hostsTable.getModel().getRows()));
	}

	@Override
	protected void setPanelConfiguration(T configuration) {
		pMode.setEnabled(configuration.isToolEnabled());
		pMode.setSelectedHosts(configuration.isUseSelectedLocations());
		hostsTable.getModel().setRows(ListRowConverter.convert(configuration.getLocations().getLocationPatterns()));
	}
}
