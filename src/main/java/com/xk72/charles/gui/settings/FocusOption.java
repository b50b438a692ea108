/*
 * Exposes the focus configuration as one option of the import/export dialog. The get and set
 * overloads move a FocusConfiguration between the live CharlesConfiguration and a CharlesExport,
 * and updated then pushes the current focus hosts into the host focus manager. The four private
 * static helpers make the same getter and setter calls as the overrides.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.FocusConfiguration;

final class FocusOption extends ImportExportDialog.AbstractOption {
    FocusOption(String name, Class type) {
        super(name, type);
    }

    private static FocusConfiguration exportFocus(ImportExportDialog.CharlesExport export) {
        return export.getFocusConfiguration();
    }

    private static void importFocus(ImportExportDialog.CharlesExport export, FocusConfiguration configuration) {
        export.setFocusConfiguration(configuration);
    }

    private static FocusConfiguration loadFocus(CharlesConfiguration configuration) {
        return configuration.getFocusConfiguration();
    }

    private static void applyFocus(CharlesConfiguration configuration, FocusConfiguration focusConfiguration) {
        configuration.setFocusConfiguration(focusConfiguration);
    }

    @Override
    public final void updated() {
        // The hosts are read back from the live configuration, so this must run after
        // set(CharlesConfiguration, ...) has stored the imported value.
        CharlesContext context = CharlesContext.getInstance();
        context.getHostFocusManager().setHosts(context.getConfiguration().getFocusConfiguration().getHosts());
    }

    @Override
    public final void set(CharlesConfiguration configuration, Configuration value) {
        // The cast throws ClassCastException if the option is given a value of another
        // Configuration type.
        FocusConfiguration focusConfiguration = (FocusConfiguration) value;
        configuration.setFocusConfiguration(focusConfiguration);
    }

    @Override
    public final Configuration get(CharlesConfiguration configuration) {
        return configuration.getFocusConfiguration();
    }

    @Override
    public final void set(ImportExportDialog.CharlesExport export, Configuration value) {
        FocusConfiguration focusConfiguration = (FocusConfiguration) value;
        export.setFocusConfiguration(focusConfiguration);
    }

    @Override
    public final Configuration get(ImportExportDialog.CharlesExport export) {
        return export.getFocusConfiguration();
    }
}
