/*
 * Keeps a tool's check box menu item ticked while the tool is active and unticked once it is
 * deactivated, following the tool's activation callbacks.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

final class ToolMenuItemListener implements ToolListener {
    private ToolCheckBoxMenuItem menuItem;

    ToolMenuItemListener(ToolCheckBoxMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    @Override
    public final void toolActivated(Tool tool) {
        menuItem.setSelected(true);
    }

    @Override
    public final void toolDeactivated(Tool tool) {
        menuItem.setSelected(false);
    }
}
