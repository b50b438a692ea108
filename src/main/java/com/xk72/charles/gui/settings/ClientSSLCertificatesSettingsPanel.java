/*
 * Edits the list of client SSL certificates, each pairing a host location with a PKCS#12 file
 * path. The table model holds clone() results of the configured certificates, not the configured
 * objects, and save replaces the configuration's list with the model's rows. Each row is edited in
 * a form dialog: setValue copies the row's host and path into the fields, and the form's save
 * writes them back into that same row object. main builds the panel and calls its test method.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;
import com.xk72.charles.gui.lib.NumberedTableModel;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
    private final MyTableModel tableModel;

    public static void main(String[] args) {
        new ClientSSLCertificatesSettingsPanel().test();
    }

    public ClientSSLCertificatesSettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.name"));
        this.setHelp(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.help"));
        // The configuration is read here only to seed the table; save fetches it again from the
        // context.
        ClientSSLCertificatesConfiguration configuration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        this.setLayout(FormUtils.createWideLayout());
        this.add(FormUtils.createTextArea(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.blurb")));
        this.tableModel = new MyTableModel(this, configuration.getCertificates());
        // The helper sees the rows through a NumberedTableModel wrapper, and its table is sized by
        // a CertificateTableSizer.
        AddRemoveTableHelper tableHelper = new AddRemoveTableHelper<>(new NumberedTableModel(this.tableModel), new CertificateTableSizer(this));
        // Rows are changed through the form dialog, not by typing in table cells.
        tableHelper.setRowEditor(new MyFormPanel(this, this));
        tableHelper.setBorderTitle("Certificates");
        tableHelper.setRowHeight(100);
        this.add(tableHelper.getPanel());
    }

    @Override
    public boolean save() {
        ClientSSLCertificatesConfiguration configuration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        // The configuration's certificate list becomes the model's rows, including any rows added
        // through newRow, and true is returned in every case.
        configuration.setCertificates(this.tableModel.getRows());
        return true;
    }

    static class MyTableModel extends AbstractRowsTableModel<ClientSSLCertificatesConfiguration.ClientSSLCertificate> {
        final ClientSSLCertificatesSettingsPanel owner;

        public MyTableModel(ClientSSLCertificatesSettingsPanel settingsPanel, List certificates) {
            // The list is presized to the number of configured certificates and filled with
            // clone() results in the same order.
            super(new ArrayList(certificates.size()));
            this.owner = settingsPanel;
            Iterator iterator = certificates.iterator();

            while(iterator.hasNext()) {
                ClientSSLCertificatesConfiguration.ClientSSLCertificate certificate = (ClientSSLCertificatesConfiguration.ClientSSLCertificate)iterator.next();
                this.rows.add(certificate.clone());
            }

        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public Object getValueAt(int row, int column) {
            ClientSSLCertificatesConfiguration.ClientSSLCertificate certificate = this.rows.get(row);
            Object value;
            switch(column) {
                case 0:
                    value = certificate.getLocation();
                    break;
                case 1:
                    if (certificate.getCertificatePath() != null) {
                        // Only the file name is shown; for example a path certs/client.p12
                        // displays as client.p12. A null path shows as an empty string.
                        value = (new File(certificate.getCertificatePath())).getName();
                    } else {
                        value = "";
                    }
                    break;
                default:
                    // Any column past 1 has no value.
                    value = null;
            }

            return value;
        }

        @Override
        public Class<?> getColumnClass(int column) {
            // Both columns show text: the host location and the file name.
            Class columnClass;
            switch(column) {
                case 0:
                    columnClass = String.class;
                    break;
                case 1:
                    columnClass = String.class;
                    break;
                default:
                    columnClass = null;
            }

            return columnClass;
        }

        @Override
        public String getColumnName(int column) {
            String name;
            switch(column) {
                case 0:
                    name = "Host";
                    break;
                case 1:
                    name = "Certificate";
                    break;
                default:
                    // Any column past 1 has no name.
                    name = null;
            }

            return name;
        }

        @Override
        public ClientSSLCertificatesConfiguration.ClientSSLCertificate newRow() {
            // A new row starts as a certificate with the default values of its no-argument
            // constructor.
            return new ClientSSLCertificatesConfiguration.ClientSSLCertificate();
        }
    }

    static class MyFormPanel extends AbstractSettingsFormPanel<ClientSSLCertificatesConfiguration.ClientSSLCertificate> {
        private final LocationFormPanel source;
        final JTextField certificatePath;
        /**
         * The row object being edited. setValue stores the object itself, and save writes into it.
         */
        private ClientSSLCertificatesConfiguration.ClientSSLCertificate value;
        final ClientSSLCertificatesSettingsPanel owner;

        public MyFormPanel(ClientSSLCertificatesSettingsPanel settingsPanel, Component parent) {
            super("Edit Client SSL Certificate", parent);
            this.owner = settingsPanel;
            this.setHelp(this.ctx.getBundle().getString("settings.clientSSLCertificates.editor.help"));
            this.setLayout(FormUtils.createMigLayout(null, false, false));
            this.source = new LocationFormPanel("Host", false, false);
            this.add(this.source.getPanel());
            this.certificatePath = new JTextField(30);
            JButton chooseButton = new JButton("Choose");
            // Three columns: a label, a path field that grows to fill the space, and the Choose
            // button.
            JPanel certificatePanel = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
            certificatePanel.add(new JLabel("PKCS#12 file:"));
            certificatePanel.add(this.certificatePath);
            certificatePanel.add(chooseButton, "wmin button");
            certificatePanel.setBorder(FormUtils.createTitledBorder("Certificate"));
            this.add(certificatePanel);
            String blurb = this.ctx.getBundle().getString("settings.clientSSLCertificates.editor.blurb");
            // The blurb is added only when the bundle returns non-empty text.
            if (blurb != null && blurb.length() > 0) {
                this.add(FormUtils.createReadOnlyTextArea(blurb), "span,left,growx");
            }

            // The Choose button opens the certificate file chooser, which is given this form and
            // the settings panel.
            chooseButton.addActionListener(new CertificateFileChooserListener(this, settingsPanel));
        }

        @Override
        public void setValue(ClientSSLCertificatesConfiguration.ClientSSLCertificate value) {
            // value must not be null, since its location and path are read straight away.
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
            // Adds no checks of its own and returns the base class result.
            return super.preSave();
        }

        @Override
        public boolean save() {
            // Writes into the row object given to setValue, so the table row changes in place and
            // no new object is made.
            this.value.setLocation(this.source.getLocation());
            this.value.setCertificatePath(this.certificatePath.getText());
            return true;
        }
    }
}
