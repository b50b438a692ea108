package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.gui.lib.AbstractRowsTableModel;

/**
 * Two columns: host location and the throttle, shown as a matching preset if one exists.
 */
class ThrottleSettingsPanel$ThrottleHostTableModel extends AbstractRowsTableModel<ThrottlingConfiguration.ThrottleHost> {
    final ThrottleSettingsPanel owner;

    ThrottleSettingsPanel$ThrottleHostTableModel(ThrottleSettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        ThrottlingConfiguration.ThrottleHost row = rows.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return row.getLocation();
            case 1:
                // A null throttle means the host uses the global setting.
                ThrottlingConfiguration.ThrottleSetting s = row.getThrottle();
                if (s != null) {
                    ThrottlingConfiguration.ThrottlePreset preset = owner.findPreset(s);
                    // A preset is shown by its name when the values match; otherwise the raw
                    // setting is shown.
                    return preset != null ? preset : s;
                }
                return "Global";
        }

        return null;
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case 0:
                return String.class;
            case 1:
                return ThrottlingConfiguration.ThrottleSetting.class;
        }
        return null;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Host";
            case 1:
                return "Throttle";
        }
        return null;
    }

    @Override
    public ThrottlingConfiguration.ThrottleHost newRow() {
        return new ThrottlingConfiguration.ThrottleHost();
    }
}
