package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Two-column table of certificates: host, then certificate file name.
 */
class ClientSSLCertificatesSettingsPanel$MyTableModel extends AbstractRowsTableModel<ClientSSLCertificatesConfiguration.ClientSSLCertificate> {
    final ClientSSLCertificatesSettingsPanel this$0;

    public ClientSSLCertificatesSettingsPanel$MyTableModel(ClientSSLCertificatesSettingsPanel settingsPanel, List certificates) {
        // The list is sized to the input, and each entry is stored as its clone() rather than the
        // configured object.
        super(new ArrayList(certificates.size()));
        this.this$0 = settingsPanel;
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
        ClientSSLCertificatesConfiguration.ClientSSLCertificate certificate = (ClientSSLCertificatesConfiguration.ClientSSLCertificate)this.rows.get(row);
        Object value;
        switch(column) {
            case 0:
                value = certificate.getLocation();
                break;
            case 1:
                // Only the file name is shown: "/certs/client.p12" displays as "client.p12". A
                // null path shows as an empty string.
                if (certificate.getCertificatePath() != null) {
                    value = (new File(certificate.getCertificatePath())).getName();
                } else {
                    value = "";
                }
                break;
            // Columns other than 0 and 1 yield null.
            default:
                value = null;
        }

        return value;
    }

    @Override
    public Class<?> getColumnClass(int column) {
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
                name = null;
        }

        return name;
    }

    @Override
    public ClientSSLCertificatesConfiguration.ClientSSLCertificate newRow() {
        return new ClientSSLCertificatesConfiguration.ClientSSLCertificate();
    }
}
