/*
 * Adapts the throttling section of the settings to the import/export dialog's option interface.
 * The get methods read the section from the live configuration or from an export container, and
 * the set methods write it into either one. updated() asks the proxy manager to refresh
 * throttling, so the running proxy can apply the stored values.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;

final class ThrottlingOption extends ImportExportDialog.AbstractOption<ThrottlingConfiguration> {

    ThrottlingOption(final String displayName, final Class<ThrottlingConfiguration> classType) {
        super(displayName, classType);
    }

    @Override
    public ThrottlingConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getThrottlingConfiguration();
    }

    @Override
    public ThrottlingConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getThrottlingConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final ThrottlingConfiguration throttlingConfiguration) {
        configuration.setThrottlingConfiguration(throttlingConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final ThrottlingConfiguration throttlingConfiguration) {
        export.setThrottlingConfiguration(throttlingConfiguration);
    }

    @Override
    public void updated() {
        // The proxy manager comes from the CharlesContext singleton; the option itself holds no
        // reference to the proxy.
        CharlesContext.getInstance().getProxyManager().updateThrottling();
    }

}
