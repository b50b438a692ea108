/*
 * Base settings panel for tools that have just an on/off switch: it lays out an optional blurb
 * above the mode check box and maps that box to the configuration's tool-enabled flag in both
 * directions. Subclasses write and read their own fields in populate and importConfiguration,
 * which run after the flag has been handled.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.AbstractImportExportSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;

public abstract class EnabledToolSettingsPanel<T extends EnabledToolConfiguration> extends AbstractImportExportSettingsPanel<T> {

	protected final ToolModePanel pMode;
	private final String blurb;

	public EnabledToolSettingsPanel(String title) {
		this(title, null);
	}

	public EnabledToolSettingsPanel(String title, String blurb) {
		super(title);
		this.blurb = blurb;
		pMode = new ToolModePanel(getTitle(), ToolModePanel.ENABLED_DISABLED);

		setLayout(FormUtils.createWideLayout());
		if (this.blurb != null) add(FormUtils.createTextArea(this.blurb));
		add(pMode.getComponent());
	}

	@Override
	protected void getPanelConfiguration(T configuration) {
		configuration.setToolEnabled(pMode.isEnabled());
		populate(configuration);
	}

	protected abstract void populate(T configuration);

	@Override
	protected void setPanelConfiguration(T configuration) {
		pMode.setEnabled(configuration.isToolEnabled());
		importConfiguration(configuration);
	}

	protected abstract void importConfiguration(T configuration);
}
