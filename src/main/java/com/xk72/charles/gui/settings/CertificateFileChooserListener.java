package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

import com.xk72.charles.export.ExportFileChooser;

/**
 * Opens a chooser for a PKCS#12 file and copies the chosen path into the form's certificate path
 * field.
 */
final class CertificateFileChooserListener implements ActionListener {
    private ClientSSLCertificatesSettingsPanel settingsPanel;
    private ClientSSLCertificatesSettingsPanel.MyFormPanel formPanel;

    /**
     * Only the form panel is kept. The settings panel argument is ignored.
     */
    CertificateFileChooserListener(ClientSSLCertificatesSettingsPanel.MyFormPanel formPanel, ClientSSLCertificatesSettingsPanel settingsPanel) {
        this.formPanel = formPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        JFileChooser chooser = ExportFileChooser.createChooser();
        // 0 is JFileChooser.FILES_ONLY, so directories cannot be chosen.
        chooser.setFileSelectionMode(0);
        chooser.setDialogTitle("Choose a PKCS#12 certificate file");
        int result;
        // 0 is APPROVE_OPTION. If the dialog is cancelled or fails, the path field is left as it
        // was.
        if ((result = chooser.showOpenDialog(this.formPanel)) == 0) {
            File selectedFile = chooser.getSelectedFile();
            this.formPanel.certificatePath.setText(selectedFile.getPath());
        }
    }
}
