/*
 * Starts the GitHub authorization flow. It opens the authorization page in the desktop browser,
 * then shows a modal dialog with a text field where the user pastes the token they receive.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;

import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTextField;

class AuthorizeTokenAction extends AbstractAction {
    /**
     * Font for the paste field. The panel passes the same reduced-size font it uses to show a
     * stored token, so both look alike.
     */
    final Font tokenFont;
    final GistIntegrationSettingsPanel panel;

    AuthorizeTokenAction(GistIntegrationSettingsPanel panel, String name, Font tokenFont) {
        super(name);
        this.panel = panel;
        this.tokenFont = tokenFont;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            // The browser opens before the dialog is built. If browse throws IOException, no
            // dialog appears and only the error is reported.
            Desktop.getDesktop().browse(GistIntegrationSettingsPanel.authUri);
            final JPanel p = new JPanel();
            p.setLayout(FormUtils.createMigLayout(null, false, false));
            p.add(FormUtils.createSizedTextArea("Paste the GitHub authorization token below.\n\nYou may revoke this access at any time from your GitHub account.", 300));
            final JTextField token = new JTextField();
            token.setFont(tokenFont);
            p.add(token);
            // The listener gets this action and the token field, so it can reach both the pasted
            // text and, through the panel field, the settings panel.
            AddRemoveTableHelper.showDialog("GitHub Authorization", p, token, new GistFieldActionListener(this, token), CharlesFrame.getFrame());
        } catch (IOException ex) {
            CharlesContext.getInstance().error("Unable to open OAuth token URI", ex);
        }
    }
}
