package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

final class ThrottleTableConfigurer implements TableLayout {
    private ThrottleSettingsPanel throttlePanel;

    ThrottleTableConfigurer(ThrottleSettingsPanel throttlePanel) {
    }

    @Override
    public final void layout(JTable table) {
        // Sets the two columns to relative widths of 1 and 2, so the second column gets twice the
        // width of the first.
        ColumnLayoutUtils.setColumnWidths(table, new int[] { 1, 2 }, 5);
    }
}
