/*
 * Mirrors whether a mouse button is held in the MemoryJTable's resizingColumns flag, which
 * ColumnWidthListener checks before storing widths, and resets the columns on a double click.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class MemoryJTableMouseListener extends MouseAdapter {
    private MemoryJTable table;

    MemoryJTableMouseListener(MemoryJTable table) {
        this.table = table;
    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
            table.resetColumns();
        }
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        table.resizingColumns = true;
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        table.resizingColumns = false;
    }
}
