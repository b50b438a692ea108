package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.Tool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * Reverts a checkbox toggle that does not match the tool's active state, so the menu item only
 * shows the real tool state.
 */
final class ToolMenuItemSync implements ItemListener {
    private Tool toolSource;
    private ToolCheckBoxMenuItem checkBox;

    ToolMenuItemSync(ToolCheckBoxMenuItem checkBox, Tool toolSource) {
        this.checkBox = checkBox;
        this.toolSource = toolSource;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (checkBox.isSelected() != toolSource.isActive()) checkBox.setSelected(toolSource.isActive());
    }
}
