/*
 * Sizes a certificate table's columns by passing the column indexes 1 and 2 and the value 5 to
 * ColumnLayoutUtils.sizeColumns.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;

import javax.swing.JTable;

final class CertificateTableColumns {
    private ClientSSLCertificatesSettingsPanel panel;

    CertificateTableColumns(ClientSSLCertificatesSettingsPanel settingsPanel) {
    }

    public final void sizeTable(JTable table) {
        ColumnLayoutUtils.sizeColumns(table, new int[]{1, 2}, 5);
    }
}
