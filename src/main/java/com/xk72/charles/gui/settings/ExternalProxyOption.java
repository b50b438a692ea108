/*
 * Adapts the external-proxy section of the settings to the import/export dialog's option
 * interface. The get methods read the section from the live configuration or from an export
 * container, and the set methods write it into either one. updated() asks the proxy manager to
 * refresh its external proxy settings.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ExternalProxyConfiguration;

final class ExternalProxyOption extends ImportExportDialog.AbstractOption<ExternalProxyConfiguration> {
    
    ExternalProxyOption(final String displayName, final Class<ExternalProxyConfiguration> classType) {
        super(displayName, classType);
    }
    
    @Override
    public ExternalProxyConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getExternalProxyConfiguration();
    }

    @Override
    public ExternalProxyConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getExternalProxyConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final ExternalProxyConfiguration externalProxyConfiguration) {
        configuration.setExternalProxyConfiguration(externalProxyConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final ExternalProxyConfiguration externalProxyConfiguration) {
        export.setExternalProxyConfiguration(externalProxyConfiguration);
    }

    @Override
    public void updated() {
        // The proxy manager is looked up through the CharlesContext singleton each time, rather
        // than being held by this option.
        CharlesContext.getInstance().getProxyManager().updateExternalProxy();
    }

}
