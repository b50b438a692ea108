/*
 * Exposes the user interface configuration as one option of the import/export dialog and reapplies
 * the display font when an import changes it. get on the live CharlesConfiguration records the
 * current font name and size before returning the configuration. After set stores a new
 * configuration, updated compares those records with the current values and, on any difference,
 * applies the new font and refreshes the main frame. get must therefore run before updated, or the
 * comparison is made against the initial nulls.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.TextAreaStyler;

final class UserInterfaceOption extends ImportExportDialog.AbstractOption {
    /**
     * Font name recorded by the last get or loadUserInterface on a live configuration; null until
     * one of them runs.
     */
    private String displayFont = null;
    /**
     * Font size recorded with displayFont; an Integer, so it can stay null.
     */
    private Integer displayFontSize = null;

    UserInterfaceOption(String name, Class type) {
        super(name, type);
    }

    private static UserInterfaceConfiguration exportUserInterface(ImportExportDialog.CharlesExport export) {
        return export.getUserInterfaceConfiguration();
    }

    private static void importUserInterface(ImportExportDialog.CharlesExport export, UserInterfaceConfiguration configuration) {
        export.setUserInterfaceConfiguration(configuration);
    }

    /**
     * Records font and size exactly as get(CharlesConfiguration) does, then returns the
     * configuration.
     */
    private UserInterfaceConfiguration loadUserInterface(CharlesConfiguration configuration) {
        UserInterfaceConfiguration userInterfaceConfiguration = configuration.getUserInterfaceConfiguration();
        this.displayFont = userInterfaceConfiguration.getDisplayFont();
        this.displayFontSize = userInterfaceConfiguration.getDisplayFontSize();
        return userInterfaceConfiguration;
    }

    private static void applyUserInterface(CharlesConfiguration configuration, UserInterfaceConfiguration userInterfaceConfiguration) {
        configuration.setUserInterfaceConfiguration(userInterfaceConfiguration);
    }

    // Reapplies the display font when it differs from the one remembered in get()
    @Override
    public final void updated() {
        // Read after set has stored the import, so these are the new values.
        UserInterfaceConfiguration userInterfaceConfiguration = CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration();
        String font = userInterfaceConfiguration.getDisplayFont();
        Integer fontSize = userInterfaceConfiguration.getDisplayFontSize();
        // Example: a recorded size of 12 and a current size of 14 make changed true even when the
        // font names pass isEqual.
        boolean changed = !com.xk72.util.ListRowConverter.isEqual(this.displayFont, font) || !com.xk72.util.ListRowConverter.isEqual(this.displayFontSize, fontSize);
        CharlesFrame frame = CharlesFrame.getFrame();
        if (changed) {
            TextAreaStyler.applyDisplayFont(font, fontSize);
            // Runs after applyDisplayFont, so the frame's component tree is refreshed with the new
            // font already applied.
            UISettingsPanel.refreshComponentTree(frame);
        }

    }

    @Override
    public final void set(CharlesConfiguration configuration, Configuration value) {
        UserInterfaceConfiguration userInterfaceConfiguration = (UserInterfaceConfiguration) value;
        configuration.setUserInterfaceConfiguration(userInterfaceConfiguration);
    }

    @Override
    public final Configuration get(CharlesConfiguration configuration) {
        // This capture is what updated compares against; the export-side get records nothing.
        UserInterfaceConfiguration userInterfaceConfiguration = configuration.getUserInterfaceConfiguration();
        this.displayFont = userInterfaceConfiguration.getDisplayFont();
        this.displayFontSize = userInterfaceConfiguration.getDisplayFontSize();
        return userInterfaceConfiguration;
    }

    @Override
    public final void set(ImportExportDialog.CharlesExport export, Configuration value) {
        UserInterfaceConfiguration userInterfaceConfiguration = (UserInterfaceConfiguration) value;
        export.setUserInterfaceConfiguration(userInterfaceConfiguration);
    }

    @Override
    public final Configuration get(ImportExportDialog.CharlesExport export) {
        return export.getUserInterfaceConfiguration();
    }
}
