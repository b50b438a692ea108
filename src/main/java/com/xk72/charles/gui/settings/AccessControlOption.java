/*
 * Adapts the access-control section of the settings to the import/export dialog's option
 * interface. The two get methods read that section from either the live configuration or an export
 * container, and the two set methods write it into either one. updated() then asks the proxy
 * manager to refresh access control, so the proxy can pick up a changed section.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.config.CharlesConfiguration;

final class AccessControlOption extends ImportExportDialog.AbstractOption<AccessControlConfiguration> {
    
    AccessControlOption(final String displayName, final Class<AccessControlConfiguration> classType) {
        super(displayName, classType);
    }
    
    @Override
    public AccessControlConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getAccessControlConfiguration();
    }

    @Override
    public AccessControlConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getAccessControlConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final AccessControlConfiguration accessControlConfiguration) {
        configuration.setAccessControlConfiguration(accessControlConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final AccessControlConfiguration accessControlConfiguration) {
        export.setAccessControlConfiguration(accessControlConfiguration);
    }

    @Override
    public void updated() {
        // The proxy manager is reached through the CharlesContext singleton, so this acts on the
        // single running instance rather than on anything held by the option.
        CharlesContext.getInstance().getProxyManager().updateAccessControl();
    }
    
}
