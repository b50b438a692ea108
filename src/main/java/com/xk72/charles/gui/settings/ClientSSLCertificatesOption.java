/*
 * Adapts the client SSL certificate section of the settings to the import/export dialog's option
 * interface. The get methods read the section from the live configuration or from an export
 * container, and the set methods write it into either one. Its updated() hook does nothing, unlike
 * the access-control, external-proxy and throttling options.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;

final class ClientSSLCertificatesOption extends ImportExportDialog.AbstractOption<ClientSSLCertificatesConfiguration> {
    
    ClientSSLCertificatesOption(final String displayName, final Class<ClientSSLCertificatesConfiguration> classType) {
        super(displayName, classType);
    }
    
    @Override
    public ClientSSLCertificatesConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getClientSSLCertificatesConfiguration();
    }

    @Override
    public ClientSSLCertificatesConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getClientSSLCertificatesConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration) {
        configuration.setClientSSLCertificatesConfiguration(clientSSLCertificatesConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration) {
        export.setClientSSLCertificatesConfiguration(clientSSLCertificatesConfiguration);
    }
    
    /**
     * Left empty on purpose within this class: after an import of this section no running
     * component is told to refresh.
     */
    @Override
    public void updated() {
    }

}
