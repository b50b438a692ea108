package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Ticks the View menu's viewer mappings item when the tool is turned on and clears it when the
 * tool is turned off.
 */
final class ViewerToolChangeListener implements PropertyChangeListener {
    private final UiStyler styler;
    private final JCheckBoxMenuItem item;

    ViewerToolChangeListener(UiStyler styler, JCheckBoxMenuItem item) {
        this.styler = styler;
        this.item = item;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Other properties are ignored. A null or non-Boolean value clears the tick.
        if ("toolEnabled".equals(evt.getPropertyName())) {
            item.setSelected(Boolean.TRUE.equals(evt.getNewValue()));
        }
    }
}
