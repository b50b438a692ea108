/*
 * Serves as a TableLayout whose layout step sizes columns 1 and 2 of the given table through
 * ColumnLayoutUtils.sizeColumns with the value 5, the same call CertificateTableColumns makes.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

class CertificateTableSizer implements TableLayout {
    ClientSSLCertificatesSettingsPanel panel;

    CertificateTableSizer(ClientSSLCertificatesSettingsPanel settingsPanel) {
    }

    @Override
    public void layout(JTable table) {
        ColumnLayoutUtils.sizeColumns(table, new int[]{1, 2}, 5);
    }
}
