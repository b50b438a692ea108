/*
 * Adapts the gist integration section of the settings to the import/export dialog's option
 * interface. The get methods read the section from the live configuration or from an export
 * container, and the set methods write it into either one. updated() is a no-op, so no running
 * component is told about a change.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.GistIntegrationConfiguration;

final class GistIntegrationOption extends ImportExportDialog.AbstractOption<GistIntegrationConfiguration> {
    
    GistIntegrationOption(final String displayName, final Class<GistIntegrationConfiguration> classType) {
        super(displayName, classType);
    }
    
    @Override
    public GistIntegrationConfiguration get(final CharlesConfiguration configuration) {
        return configuration.getGistIntegrationConfiguration();
    }

    @Override
    public GistIntegrationConfiguration get(final ImportExportDialog.CharlesExport export) {
        return export.getGistIntegrationConfiguration();
    }

    @Override
    public void set(final CharlesConfiguration configuration, final GistIntegrationConfiguration gistIntegrationConfiguration) {
        configuration.setGistIntegrationConfiguration(gistIntegrationConfiguration);
    }

    @Override
    public void set(final ImportExportDialog.CharlesExport export, final GistIntegrationConfiguration gistIntegrationConfiguration) {
        export.setGistIntegrationConfiguration(gistIntegrationConfiguration);
    }
    
    /**
     * Empty: after this section is imported, no component is asked to refresh.
     */
    @Override
    public void updated() {
    }

}
