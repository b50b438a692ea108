/*
 * Settings panel for the access control list, a one-column table of address ranges. The table is
 * filled from an AccessControlConfiguration, read back into a configuration, and after an update
 * the proxy manager is asked to apply access control again. The overridden hooks give the live
 * configuration, a fresh empty one, the two copy directions between panel and configuration, and
 * the step after an update.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.AccessControlConfiguration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.util.ListRowConverter;

public class ACLSettingsPanel extends AbstractImportExportSettingsPanel<AccessControlConfiguration> {
    private final ACLTableModel aclTableModel;
    private final AddRemoveTableHelper tableHelper;

    public ACLSettingsPanel() {
        super("Access Control");
        this.setLayout(FormUtils.createWideLayout());
        this.aclTableModel = new ACLTableModel(this);
        tableHelper = new AddRemoveTableHelper<>(this.aclTableModel);
        // Column 0 is the only column, so it is the one opened for editing.
        tableHelper.setEditColumn(0);
        tableHelper.getTable().setShowGrid(true);
        tableHelper.setDescription("This access control list determines who can use this Charles instance. The localhost (this machine) is always included. The default access control list is empty, meaning that no one can use Charles except from this computer.\n\nIf you would like to enable other machines to connect to this Charles instance enter IP addresses below, eg. 192.168.2.35. You can also specify subnets, eg. 192.168.2.0/24, or to allow anyone to access Charles enter 0.0.0.0/0.");
        this.add(tableHelper.getPanel());
    }

    @Override
    protected AccessControlConfiguration getConfiguration() {
        // The live access control settings held by the context, as opposed to the new empty object
        // from newConfiguration.
        return this.ctx.getConfiguration().getAccessControlConfiguration();
    }

    @Override
    protected AccessControlConfiguration newConfiguration() {
        return new AccessControlConfiguration();
    }

    @Override
    protected void getPanelConfiguration(AccessControlConfiguration configuration) {
        // Any cell still being edited is committed first; otherwise a value typed but not yet
        // confirmed would be missing from getRows.
        ColumnLayoutUtils.stopEditing(tableHelper.getTable());
        // The table rows become the configuration's ranges, one string per row, in table order.
        configuration.setIpRanges(this.aclTableModel.getRows());
    }

    @Override
    protected void setPanelConfiguration(AccessControlConfiguration configuration) {
        // The table is filled from ListRowConverter.convert of the ranges, not from the
        // configured list object.
        this.aclTableModel.setRows(ListRowConverter.convert(configuration.getIpRanges()));
    }

    @Override
    protected void configurationUpdated() {
        // Runs after the configuration has been updated, so the proxy manager works from the new
        // ranges.
        this.ctx.getProxyManager().updateAccessControl();
    }

    /**
     * One column of address ranges, such as "192.168.2.35" or "192.168.2.0/24", edited in place.
     */
    static class ACLTableModel extends AbstractRowsTableModel<String> {
        final ACLSettingsPanel owner;

        ACLTableModel(ACLSettingsPanel owner) {
            this.owner = owner;
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public String getColumnName(int column) {
            return "IP Range";
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // There is only one column, so columnIndex is ignored and the row's string is the cell
            // value.
            return rows.get(rowIndex);
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell can be edited in place, with no separate row editor.
            return true;
        }

        @Override
        public void setValueAt(Object value, int rowIndex, int columnIndex) {
            setRowAt(rowIndex, ((String) value).trim());
        }

        @Override
        public String newRow() {
            // A new row starts as an empty string, which the user then fills in place.
            return "";
        }
    }
}
