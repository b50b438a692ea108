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

/**
 * Shows the full value of one model column in a popup when a cell of that column is double
 * clicked.
 */
public final class TableCellDetailListener extends MouseAdapter {
    public TableCellDetailListener(int column) {
        this.column = column;
    }


    private static void removeOwnListeners(Component component) {
        for (MouseListener mouselistener : component.getMouseListeners())
            if (mouselistener instanceof TableCellDetailListener)
                component.removeMouseListener(mouselistener);

    }

    /**
     * Moves these listeners to the end of the component's listener list.
     */
    public static void refreshListeners(Component component) {
        // Removing and re-adding puts these listeners last, so listeners added later run before
        // them and can consume the click first.
        for (MouseListener mouselistener : component.getMouseListeners())
            if (mouselistener instanceof TableCellDetailListener) {
                component.removeMouseListener(mouselistener);
                component.addMouseListener(mouselistener);
            }

    }

    @Override
    public final void mouseClicked(MouseEvent mouseevent) {
        // A click already consumed by another listener does not open the popup.
        if (mouseevent.isConsumed())
            return;
        if (mouseevent.getClickCount() == 2) {
            JTable jtable;
            Point point = mouseevent.getPoint();
            int i = (jtable = (JTable) mouseevent.getSource()).rowAtPoint(point);
            int j = jtable.columnAtPoint(point);
            // Compares in model indexes so the popup still follows the column after the user
            // reorders columns.
            if (jtable.convertColumnIndexToModel(j) == column) {
                Object obj = jtable.getValueAt(i, j);
                showCellValuePopup(obj, point, jtable);
                // Consumed so other detail listeners do not open a second popup.
                mouseevent.consume();
            }
        }
    }

    private static int countNewlines(String s) {
        int i = 0;
        for (char c : s.toCharArray())
            if (c == '\n')
                i++;

        return i;
    }

    public static void showCellValuePopup(Object obj, Point point, Component component) {
        // Null cells show the text "<null>" instead of failing.
        String s = obj != null ? obj.toString() : "<null>";
        int j = countNewlines(s);
        // Rows are the larger of newline count and length/40, limited to 5..20. Example: 1000
        // chars with 3 newlines gives 25, capped to 20.
        JTextArea jtextarea = new JTextArea(s, Math.max(Math.min(j = Math.max(j, s.length() / 40),20), 5), 40);
        jtextarea.setEditable(false);
        jtextarea.setLineWrap(true);
        Dimension dimension = jtextarea.getPreferredSize();
        JScrollPane jscrollpane = new JScrollPane(jtextarea);
        Dimension dimension1 = new Dimension(500, 200);
        // The fixed 500x200 size overrides the row estimate; longer text scrolls.
        jscrollpane.setPreferredSize(dimension1);
        PopupPositioner.showPopup(jscrollpane, component, point);
    }




    private static final int CHARS_PER_LINE = 40;
    private static final int MIN_ROWS = 5;
    private static final int MAX_ROWS = 20;
    private final int column;
}
