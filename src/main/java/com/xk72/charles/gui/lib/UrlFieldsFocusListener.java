/*
 * When the host field of a LocationFormPanel loses focus and its text parses as a full URL,
 * spreads protocol, host, port, path and query over the panel's fields; text without a known
 * protocol leaves every field untouched.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.MalformedURLException;
import java.net.URL;

final class UrlFieldsFocusListener implements FocusListener {
    private LocationFormPanel owner;

    UrlFieldsFocusListener(LocationFormPanel panel) {
        owner = panel;
    }

    /**
     * When a complete URL was typed into the host field, spread its parts over the separate fields.
     */
    @Override
    public final void focusLost(FocusEvent event) {
        String text = owner.hostField.getText();
        try {
            URL url = new URL(text);
            owner.protocolBox.setSelectedItem(url.getProtocol());
            owner.hostField.setText(url.getHost());
            // getPort returns -1 when the URL has no explicit port, which clears the port field
            // rather than writing "-1".
            owner.portField.setText(url.getPort() != -1 ? (new StringBuilder()).append(url.getPort()).toString() : null);
            owner.pathField.setText(url.getPath());
            owner.queryField.setText(url.getQuery());
        } catch (MalformedURLException e) {
            return;
        }
    }

    @Override
    public final void focusGained(FocusEvent event) {
    }
}
