/*
 * On a double click in one model column of a JTable, shows the clicked cell's text in a read-only
 * wrapping popup and consumes the event, so listeners that check isConsumed skip it.
 * refreshListeners re-adds these listeners at the end of a component's list, and
 * showCellValuePopup can also be called directly with any value.
 */
package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;

public final class TableCellDetailListener extends MouseAdapter {
    public TableCellDetailListener(int column) {
        this.column = column;
    }


    private static void removeOwnListeners(Component component) {
        for (MouseListener listener : component.getMouseListeners())
            if (listener instanceof TableCellDetailListener)
                component.removeMouseListener(listener);

    }

    /**
     * Moves these listeners to the end of the component's listener list.
     */
    public static void refreshListeners(Component component) {
        // getMouseListeners returns an array copy, so removing and re-adding inside the loop does
        // not disturb the iteration.
        for (MouseListener listener : component.getMouseListeners())
            if (listener instanceof TableCellDetailListener) {
                component.removeMouseListener(listener);
                component.addMouseListener(listener);
            }

    }

    @Override
    public final void mouseClicked(MouseEvent e) {
        // If an earlier listener already consumed the click, this one does nothing.
        if (e.isConsumed())
            return;
        if (e.getClickCount() == 2) {
            Point point = e.getPoint();
            JTable table = (JTable) e.getSource();
            int row = table.rowAtPoint(point);
            int col = table.columnAtPoint(point);
            // The check uses the model index so it holds after the user reorders columns, while
            // getValueAt takes the view indexes.
            if (table.convertColumnIndexToModel(col) == column) {
                showCellValuePopup(table.getValueAt(row, col), point, table);
                e.consume();
            }
        }
    }

    private static int countNewlines(String text) {
        int count = 0;
        for (char c : text.toCharArray())
            if (c == '\n')
                count++;

        return count;
    }

    public static void showCellValuePopup(Object value, Point point, Component component) {
        String text = value != null ? value.toString() : "<null>";
        int lines = countNewlines(text);
        // Rows are the larger of the newline count and length/40, clamped to 5..20; for example
        // 1000 characters with 3 newlines gives max(3, 25) = 25, clamped to 20.
        JTextArea textArea = new JTextArea(text, Math.max(Math.min(Math.max(lines, text.length() / CHARS_PER_LINE), MAX_ROWS), MIN_ROWS), CHARS_PER_LINE);
        textArea.setEditable(false);
        textArea.setLineWrap(true);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The fixed 500x200 scroll pane size caps the popup, so longer text scrolls.
        scrollPane.setPreferredSize(new Dimension(500, 200));
        PopupPositioner.showPopup(scrollPane, component, point);
    }




    private static final int CHARS_PER_LINE = 40;
    private static final int MIN_ROWS = 5;
    private static final int MAX_ROWS = 20;
    private final int column;
}
