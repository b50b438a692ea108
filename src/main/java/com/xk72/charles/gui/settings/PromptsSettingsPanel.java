/*
 * Settings tab titled Warnings with two check boxes for the user interface configuration's
 * save-session and clear-session prompt flags, plus a Reset Warnings button. The constructor loads
 * the current flags into the boxes, and save writes them back. Toggling a box changes nothing
 * until save is called.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.lib.FormUtils;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public class PromptsSettingsPanel extends SettingsPanel {
    private final JCheckBox bPromptToSaveSessions = new JCheckBox("Prompt to save sessions");
    private final JCheckBox bPromptToClearSessions = new JCheckBox("Warn when clearing a session");
    private final JButton bResetWarnings = new JButton("Reset Warnings");

    public PromptsSettingsPanel() {
        super("Warnings");

        UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        bPromptToSaveSessions.setSelected(uiConfig.isPromptToSaveSessions());
        bPromptToClearSessions.setSelected(uiConfig.isPromptToClearSession());

        bResetWarnings.addActionListener(new ClearWarningsListener(this));

        setLayout(FormUtils.createMigLayout(null, false, false));
        add(bPromptToSaveSessions);
        add(bPromptToClearSessions);
        add(bResetWarnings);
    }

    /**
     * Standalone entry point that builds the panel and passes it to the inherited test method.
     */
    public static void main(String[] args) {
        new PromptsSettingsPanel().test();
    }

    @Override
    public boolean save() {
        UserInterfaceConfiguration uiConfig = ctx.getConfiguration().getUserInterfaceConfiguration();
        uiConfig.setPromptToSaveSessions(bPromptToSaveSessions.isSelected());
        uiConfig.setPromptToClearSession(bPromptToClearSessions.isSelected());

        // Check boxes can't hold an invalid value, so save always reports success.
        return true;
    }
}
