package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.NumberedTableModel;

/**
 * Lists client certificates by host. Nothing reaches the configuration until save().
 */
public class ClientSSLCertificatesSettingsPanel extends SettingsPanel {
    private final ClientSSLCertificatesSettingsPanel$MyTableModel tableModel;

    public static void main(String[] args) {
        var panel = new ClientSSLCertificatesSettingsPanel();
        panel.test();
    }

    public ClientSSLCertificatesSettingsPanel() {
        super(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.name"));
        this.setHelp(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.help"));
        ClientSSLCertificatesConfiguration configuration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        this.setLayout(FormUtils.createWideLayout());
        this.add(FormUtils.createTextArea(CharlesContext.getInstance().getBundle().getString("settings.clientSSLCertificates.blurb")));
        // The model starts from the configured certificates but keeps its own rows.
        this.tableModel = new ClientSSLCertificatesSettingsPanel$MyTableModel(this, configuration.getCertificates());
        AddRemoveTableHelper tableHelper;
        (tableHelper = new AddRemoveTableHelper<>(new NumberedTableModel(this.tableModel), new CertificateTableSizer(this))).setRowEditor(new ClientSSLCertificatesSettingsPanel$MyFormPanel(this, this));
        tableHelper.setBorderTitle("Certificates");
        // Rows are 100 pixels high.
        tableHelper.setRowHeight(100);
        this.add(tableHelper.getPanel());
    }

    @Override
    public boolean save() {
        ClientSSLCertificatesConfiguration configuration = CharlesContext.getInstance().getConfiguration().getClientSSLCertificatesConfiguration();
        // The whole configured list is replaced by the table rows. Save never fails here.
        configuration.setCertificates(this.tableModel.getRows());
        return true;
    }
}
