/*
 * Edits the list of host location patterns in the focus configuration. A locations table holds the
 * patterns as rows, which are converted to and from a LocationPatternConfiguration. After a save,
 * the stored hosts are pushed to the FocusManager supplied at construction.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.FocusConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationsTableHelper;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.util.ListRowConverter;

import java.util.ArrayList;

public class FocusSettingsPanel extends AbstractImportExportSettingsPanel<FocusConfiguration> {
	private final FocusManager focusManager;
	private final LocationsTableHelper locations;

	public FocusSettingsPanel(FocusManager focusManager) {
		super(CharlesContext.getInstance().getBundle().getString("settings.focussed.name"));
		setHelp(ctx.getBundle().getString("settings.focussed.help"));

		this.focusManager = focusManager;
		
        // Starts with an empty row list. The real rows arrive through setPanelConfiguration.
        locations = new LocationsTableHelper(new ArrayList(), false, true);
        locations.setBorderTitle("Locations");

		setLayout(FormUtils.createWrapLayout());

		add(FormUtils.createTextArea(ctx.getBundle().getString("settings.focussed.blurb")));
		add(locations.getPanel());
	}

	protected FocusConfiguration getConfiguration() {
		return ctx.getConfiguration().getFocusConfiguration();
	}

	protected FocusConfiguration newConfiguration() {
		return new FocusConfiguration();
	}

	/**
	 * Wraps the table model's current rows in a new LocationPatternConfiguration, replacing the
	 * hosts in the target configuration.
	 */
	protected void getPanelConfiguration(FocusConfiguration config) {
		config.setHosts(new LocationPatternConfiguration(locations.getModel().getRows()));
	}

	/**
	 * ListRowConverter turns the configuration's location patterns into table rows, and the
	 * model's rows are swapped for them.
	 */
	protected void setPanelConfiguration(FocusConfiguration config) {
		locations.getModel().setRows(ListRowConverter.convert(config.getHosts().getLocationPatterns()));
	}

	/**
	 * Reads the hosts back through getConfiguration rather than from the table, so the
	 * FocusManager receives what was stored in the application configuration.
	 */
	protected void configurationUpdated() {
		focusManager.setHosts(getConfiguration().getHosts());
	}
}
