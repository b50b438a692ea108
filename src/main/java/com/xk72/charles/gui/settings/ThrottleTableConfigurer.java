/*
 * Layout hook given the throttle table, which hands the sizing of columns 1 and 2 to
 * ColumnLayoutUtils.sizeColumns along with an extra argument of 5.
 */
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
        // Sizes the host and throttle columns, 1 and 2, to their content.
        ColumnLayoutUtils.sizeColumns(table, new int[] { 1, 2 }, 5);
    }
}
