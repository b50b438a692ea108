package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.BoundedRangeModel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * What a viewer shows in its scroll pane: the view and optional row and column headers.
 */
public class ScrollPaneContent {
    private final Component view;
    private final Component rowHeader;
    private final Component columnHeader;

    /**
     * A table's column header is its own table header.
     */
    public ScrollPaneContent(Component view) {
        // A view that is not a table gets no column header, and no view gets a row header here.
        this(view, null, view instanceof JTable ? ((JTable) view).getTableHeader() : null);
    }

    public ScrollPaneContent(Component view, Component rowHeader, Component columnHeader) {
        this.view = view;
        this.rowHeader = rowHeader;
        this.columnHeader = columnHeader;
    }

    public Component getView() {
        return view;
    }

    public Component getRowHeader() {
        return rowHeader;
    }

    public Component getColumnHeader() {
        return columnHeader;
    }

    /**
     * Makes the two scroll panes scroll together, both ways.
     */
    public static void synchronize(JScrollPane first, JScrollPane second) {
        share(first.getVerticalScrollBar().getModel(), second.getVerticalScrollBar().getModel());
        share(first.getHorizontalScrollBar().getModel(), second.getHorizontalScrollBar().getModel());
    }

    /**
     * Listeners go both ways, and the equality check in follow ends the echo after one round.
     */
    private static void share(BoundedRangeModel a, BoundedRangeModel b) {
        a.addChangeListener(e -> follow(a, b));
        b.addChangeListener(e -> follow(b, a));
    }

    private static void follow(BoundedRangeModel from, BoundedRangeModel to) {
        // Skipping equal values stops the echo. If one range is shorter, its clamped value is
        // copied back, so both stop at the shorter end.
        if (to.getValue() != from.getValue()) {
            to.setValue(from.getValue());
        }
    }
}
