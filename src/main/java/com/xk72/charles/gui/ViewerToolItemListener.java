package com.xk72.charles.gui;

import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager.ViewerContentTypeMappingConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

/**
 * Puts back a tick of the View menu's viewer mappings item that differs from the tool's enabled
 * setting, so the tick shows the setting; choosing the item opens its settings.
 */
final class ViewerToolItemListener implements ItemListener {
    private final UiStyler styler;
    private final JCheckBoxMenuItem item;
    private final ViewerContentTypeMappingConfiguration configuration;

    ViewerToolItemListener(UiStyler styler, JCheckBoxMenuItem item, ViewerContentTypeMappingConfiguration configuration) {
        this.styler = styler;
        this.item = item;
        this.configuration = configuration;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        // The setSelected below fires this listener again, but then the tick matches the setting
        // and nothing changes, so it cannot loop.
        if (item.isSelected() != configuration.isToolEnabled()) {
            item.setSelected(configuration.isToolEnabled());
        }
    }
}
