/*
 * Browse-button handler on the proxy settings Firefox panel. It opens a directory chooser starting
 * at the path currently typed. If the user confirms, it writes the chosen absolute path back into
 * the field and refreshes the form.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class MozillaProfileBrowseListener implements ActionListener {

    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.MozillaFirefoxPanel firefoxPanel;

    MozillaProfileBrowseListener(final ProxySettingsPanel.MozillaFirefoxPanel mozillaFirefoxPanel, final ProxySettingsPanel settingsPanel) {
        this.firefoxPanel = mozillaFirefoxPanel;
    }

    @Override
    public void actionPerformed(final ActionEvent ev) {
        // Starts the chooser at the typed path, so browsing continues from the current value of
        // the field.
        final JFileChooser fileChooser = new JFileChooser(firefoxPanel.profilePath.getText());
        fileChooser.setDialogTitle("Choose the Mozilla Firefox profiles directory or a specific profile");
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // Using the Firefox panel as the parent places the modal dialog over the settings window.
        final int option = fileChooser.showOpenDialog(firefoxPanel);
        // Cancel or an error leaves the field and the form untouched.
        if (option == JFileChooser.APPROVE_OPTION) {
            firefoxPanel.profilePath.setText(fileChooser.getSelectedFile().getAbsolutePath());
            // Setting the text also fires the document listener; updateForm() is called here in
            // addition to that.
            firefoxPanel.updateForm();
        }
    }

}
