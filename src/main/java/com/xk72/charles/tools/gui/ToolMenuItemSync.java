/*
 * Keeps the menu check box matching the tool: any item change that leaves it unlike
 * tool.isActive() is set back, and the second event this causes finds the two equal and stops.
 */
package com.xk72.charles.tools.gui;

import com.xk72.charles.tools.lib.Tool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ToolMenuItemSync implements ItemListener {
    private Tool tool;
    private ToolCheckBoxMenuItem checkBox;

    ToolMenuItemSync(ToolCheckBoxMenuItem checkBox, Tool tool) {
        this.checkBox = checkBox;
        this.tool = tool;
    }

    @Override
    public final void itemStateChanged(ItemEvent e) {
        if (checkBox.isSelected() != tool.isActive()) checkBox.setSelected(tool.isActive());
    }
}
