package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Row editor for one certificate: a host location plus a PKCS#12 file path.
 */
class ClientSSLCertificatesSettingsPanel$MyFormPanel extends AbstractSettingsFormPanel<ClientSSLCertificatesConfiguration.ClientSSLCertificate> {
    private final LocationFormPanel source;
    final JTextField certificatePath;
    private ClientSSLCertificatesConfiguration.ClientSSLCertificate value;
    final ClientSSLCertificatesSettingsPanel this$0;

    public ClientSSLCertificatesSettingsPanel$MyFormPanel(ClientSSLCertificatesSettingsPanel settingsPanel, Component parent) {
        super("Edit Client SSL Certificate", parent);
        this.this$0 = settingsPanel;
        this.setHelp(this.ctx.getBundle().getString("settings.clientSSLCertificates.editor.help"));
        this.setLayout(FormUtils.createMigLayout((String)null, false, false));
        this.source = new LocationFormPanel("Host", false, false);
        this.add(this.source.getPanel());
        this.certificatePath = new JTextField(30);
        JButton chooseButton = new JButton("Choose");
        JPanel certificatePanel;
        (certificatePanel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"))).add(new JLabel("PKCS#12 file:"));
        certificatePanel.add(this.certificatePath);
        certificatePanel.add(chooseButton, "wmin button");
        certificatePanel.setBorder(FormUtils.createTitledBorder("Certificate"));
        this.add(certificatePanel);
        String blurb;
        // The blurb is added only when the bundle text is non-null and non-empty.
        if ((blurb = this.ctx.getBundle().getString("settings.clientSSLCertificates.editor.blurb")) != null && blurb.length() > 0) {
            this.add(FormUtils.createReadOnlyTextArea(blurb), "span,left,growx");
        }

        chooseButton.addActionListener(new CertificateFileChooserListener(this, settingsPanel));
    }

    @Override
    public void setValue(ClientSSLCertificatesConfiguration.ClientSSLCertificate value) {
        // Keeps a reference to the row object itself, so save() writes into that row rather than
        // into a copy.
        this.value = value;
        this.source.setLocation(value.getLocation());
        this.certificatePath.setText(value.getCertificatePath());
    }

    @Override
    public ClientSSLCertificatesConfiguration.ClientSSLCertificate getValue() {
        return this.value;
    }

    @Override
    public boolean preSave() throws SettingsException {
        return super.preSave();
    }

    /**
     * Copies the host and path fields back into the row given to setValue. Always returns true.
     * Calling it before setValue would fail on a null value.
     */
    @Override
    public boolean save() {
        this.value.setLocation(this.source.getLocation());
        this.value.setCertificatePath(this.certificatePath.getText());
        return true;
    }
}
