package com.xk72.charles.gui.settings;

import com.xk72.charles.export.ExportFileChooser;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

final class PkcsFileChooserListener implements ActionListener {
    private ProxySettingsPanel settingsPanel;
    private ProxySettingsPanel.SSLPanel sslPanel;

    PkcsFileChooserListener(ProxySettingsPanel.SSLPanel sslPanel, ProxySettingsPanel settingsPanel) {
        this.sslPanel = sslPanel;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        JFileChooser chooser = ExportFileChooser.createChooser();
        // Directories cannot be chosen.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setDialogTitle("Choose a PKCS#12 certificate file");
        // If the dialog is cancelled, the path field is left as it was.
        if (chooser.showOpenDialog(this.sslPanel) == JFileChooser.APPROVE_OPTION) {
            File selectedFile = chooser.getSelectedFile();
            // only accept the file if it loads as a certificate
            if (this.sslPanel.ctx.getPCKS12CertificateLoader().loadCertificates(selectedFile, "SSL CA Certificate for Charles SSL Proxying") != null) {
                this.sslPanel.certificatePath.setText(selectedFile.getPath());
            }

        }
    }
}
