/*
 * Supplies the global throttle setting to a per-host form by reading it from the owner's
 * globalConfig. If reading it raises SettingsException, a freshly constructed ThrottleSetting is
 * returned instead, so that exception never reaches callers.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

final class HostThrottleSettingProvider implements ThrottleSettingsPanel.ThrottleSettingProvider {
    private ThrottleSettingsPanel throttlePanel;
    private ThrottleSettingsPanel.ThrottleHostFormPanel hostFormPanel;

    HostThrottleSettingProvider(ThrottleSettingsPanel.ThrottleHostFormPanel formPanel, ThrottleSettingsPanel throttlePanel) {
        this.hostFormPanel = formPanel;
    }

    @Override
    public final ThrottlingConfiguration.ThrottleSetting getThrottle() {
        try {
            return hostFormPanel.owner.globalConfig.getThrottle();
        } catch (SettingsException e) {
            return new ThrottlingConfiguration.ThrottleSetting();
        }
    }
}
