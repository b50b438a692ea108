package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * Row editor for one throttled host: its location plus an optional throttle of its own.
 */
class ThrottleSettingsPanel$ThrottleHostFormPanel extends AbstractSettingsFormPanel<ThrottlingConfiguration.ThrottleHost> {
    final ThrottleSettingsPanel owner;
    private final LocationFormPanel location;
    final ThrottleConfigurationPanel throttleConfigPanel;

    private ThrottlingConfiguration.ThrottleHost value;

    public ThrottleSettingsPanel$ThrottleHostFormPanel(ThrottleSettingsPanel owner, Component parentComponent) {
        super("Edit Host", parentComponent);
        this.owner = owner;
        setHelp(ctx.getBundle().getString("tools.Throttling.editor.help"));

        setLayout(FormUtils.createMigLayout(null, false, false));

        location = new LocationFormPanel(null, false);
        // The host editor gets a setting provider, unlike the global one, which is given null.
        throttleConfigPanel = new ThrottleConfigurationPanel(owner, new HostThrottleSettingProvider(this, owner));

        add(location.getPanel());
        JPanel confPanel = throttleConfigPanel.getPanel();
        confPanel.setBorder(FormUtils.createTitledBorder("Throttle Configuration"));
        add(confPanel);

        String blurb = ctx.getBundle().getString("tools.Throttling.editor.blurb");
        // The blurb is shown only when the bundle holds a non-empty text.
        if (blurb != null && blurb.length() > 0) {
            add(FormUtils.createReadOnlyTextArea(blurb), "span,left,growx");
        }
    }

    @Override
    public void setValue(ThrottlingConfiguration.ThrottleHost value) {
        this.value = value;
        location.setLocation(value.getLocation());
        throttleConfigPanel.setThrottle(value.getThrottle());
    }

    @Override
    public ThrottlingConfiguration.ThrottleHost getValue() {
        return value;
    }

    @Override
    public boolean preSave() throws SettingsException {
        throttleConfigPanel.getThrottle();
        return super.preSave();
    }

    @Override
    public boolean save() {
        value.setLocation(location.getLocation());

        try {
            value.setThrottle(throttleConfigPanel.getThrottle());
        } catch (SettingsException e) {
            throw new IllegalStateException("ThrottleSettingsPanel.ThrottleHostFormPanel throttleConfigPanel threw SettingsException");
        }
        return true;
    }

}
