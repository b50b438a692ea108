/*
 * Handles a button action by opening a file-only open dialog titled for a PKCS#12 certificate,
 * with the form panel as its parent. When the user approves a file, its path is written into the
 * form panel's certificatePath field, which is the only state this listener changes.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import com.xk72.charles.export.ExportFileChooser;

final class CertificateFileChooserListener implements ActionListener {
    private ClientSSLCertificatesSettingsPanel settingsPanel;
    private ClientSSLCertificatesSettingsPanel.MyFormPanel formPanel;

    CertificateFileChooserListener(ClientSSLCertificatesSettingsPanel.MyFormPanel formPanel, ClientSSLCertificatesSettingsPanel settingsPanel) {
        this.formPanel = formPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        JFileChooser chooser = ExportFileChooser.createChooser();
        // Directories cannot be chosen.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Choose a PKCS#12 certificate file");
        // If the dialog is cancelled or fails, the path field is left as it was.
        if (chooser.showOpenDialog(this.formPanel) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // getPath returns the path in the form the chooser built the File with.
            this.formPanel.certificatePath.setText(selectedFile.getPath());
        }
    }
}
