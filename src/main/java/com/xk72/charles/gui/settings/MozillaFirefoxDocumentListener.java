/*
 * Watches the Firefox profile path text field on the proxy settings panel. Every insert, removal
 * or attribute change in its document is forwarded to the Firefox panel's profilePathChanged().
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class MozillaFirefoxDocumentListener implements DocumentListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.MozillaFirefoxPanel firefoxPanel;

    MozillaFirefoxDocumentListener(final ProxySettingsPanel.MozillaFirefoxPanel mozillaFirefoxPanel, final ProxySettingsPanel settingsPanel) {
        this.firefoxPanel = mozillaFirefoxPanel;
    }

    /**
     * Attribute-only changes are treated the same as text edits, so profilePathChanged() may run
     * even when the text itself is unchanged.
     */
    @Override
    public void changedUpdate(final DocumentEvent documentEvent) {
        firefoxPanel.profilePathChanged();
    }

    @Override
    public void insertUpdate(final DocumentEvent documentEvent) {
        firefoxPanel.profilePathChanged();
    }

    @Override
    public void removeUpdate(final DocumentEvent documentEvent) {
        firefoxPanel.profilePathChanged();
    }

}
