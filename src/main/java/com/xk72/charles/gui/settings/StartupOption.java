/*
 * Exposes the startup configuration as one option of the import/export dialog, copying a
 * StartupConfiguration from the live CharlesConfiguration into a CharlesExport or back through the
 * get and set overloads. Its private static helpers make the same calls under other names.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.StartupConfiguration;

final class StartupOption extends ImportExportDialog.AbstractOption {
    StartupOption(String name, Class type) {
        super(name, type);
    }

    private static StartupConfiguration exportStartup(ImportExportDialog.CharlesExport export) {
        return export.getStartupConfiguration();
    }

    private static void importStartup(ImportExportDialog.CharlesExport export, StartupConfiguration configuration) {
        export.setStartupConfiguration(configuration);
    }

    private static StartupConfiguration loadStartup(CharlesConfiguration configuration) {
        return configuration.getStartupConfiguration();
    }

    private static void applyStartup(CharlesConfiguration configuration, StartupConfiguration startupConfiguration) {
        configuration.setStartupConfiguration(startupConfiguration);
    }

    /**
     * updated has no work: importing this option only replaces the stored configuration.
     */
    @Override
    public final void updated() {
    }

    @Override
    public final void set(CharlesConfiguration configuration, Configuration value) {
        // A value of another Configuration type throws ClassCastException here, leaving the live
        // configuration unchanged.
        StartupConfiguration startupConfiguration = (StartupConfiguration) value;
        configuration.setStartupConfiguration(startupConfiguration);
    }

    @Override
    public final Configuration get(CharlesConfiguration configuration) {
        return configuration.getStartupConfiguration();
    }

    @Override
    public final void set(ImportExportDialog.CharlesExport export, Configuration value) {
        // The export side applies the same cast, so get and set must be used with values of this
        // option's type.
        StartupConfiguration startupConfiguration = (StartupConfiguration) value;
        export.setStartupConfiguration(startupConfiguration);
    }

    @Override
    public final Configuration get(ImportExportDialog.CharlesExport export) {
        return export.getStartupConfiguration();
    }
}
