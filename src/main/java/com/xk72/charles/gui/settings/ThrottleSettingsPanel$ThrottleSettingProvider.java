package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;

/**
 * Supplies a throttle setting to a configuration panel on request.
 */
interface ThrottleSettingsPanel$ThrottleSettingProvider {
    public ThrottlingConfiguration.ThrottleSetting getThrottle();
}
