/*
 * Adapts the remote control section of the settings to the import/export dialog's option
 * interface. The get methods read the section from the live configuration or from an export
 * container, and the set methods write it into either one. updated() does nothing, so no component
 * is notified after an import.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.RemoteControlConfiguration;

final class RemoteControlOption extends ImportExportDialog.AbstractOption<RemoteControlConfiguration> {
    
    RemoteControlOption(final String displayName, final Class<RemoteControlConfiguration> classType) {
        super(displayName, classType);
    }
    
    @Override
    public RemoteControlConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getRemoteControlConfiguration();
    }

    @Override
    public RemoteControlConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getRemoteControlConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final RemoteControlConfiguration remoteControlConfiguration) {
        configuration.setRemoteControlConfiguration(remoteControlConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final RemoteControlConfiguration remoteControlConfiguration) {
        export.setRemoteControlConfiguration(remoteControlConfiguration);
    }

    /**
     * Empty: importing this section triggers no refresh.
     */
    @Override
    public void updated() {
    }

}
