/*
 * Button handler on the prompts settings panel. It forgets every warning the user has already seen
 * by emptying that collection in the user-interface section of the panel's configuration.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.UserInterfaceConfiguration;

final class ClearWarningsListener implements ActionListener {

    private PromptsSettingsPanel panel;

    ClearWarningsListener(final PromptsSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // The configuration is looked up through the panel's context on each click, so the handler
        // always works on the configuration object current at that moment.
        final CharlesConfiguration configuration = panel.ctx.getConfiguration();
        UserInterfaceConfiguration uiConfiguration = configuration.getUserInterfaceConfiguration();
        // The collection is cleared in place; nothing is saved or copied in this handler.
        uiConfiguration.getWarningsSeen().clear();
    }

}
