/*
 * Draws a ChartValue cell as a filled bar. getTableCellRendererComponent stores the value for
 * paintComponent. paintComponent runs after the default painting and scales the bar's start and
 * end fractions to the cell width minus the label space.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Paints a ChartValue as a bar, with its label in a space of the given width on the right.
 */
public class DefaultChartTableCellRenderer extends DefaultTableCellRenderer {
    private final int labelWidth;
    private ChartValue value;

    public DefaultChartTableCellRenderer() {
        this(0);
    }

    public DefaultChartTableCellRenderer(int labelWidth) {
        this.labelWidth = labelWidth;
        setHorizontalAlignment(RIGHT);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        this.value = value instanceof ChartValue ? (ChartValue) value : null;
        // With no label width the text is blanked, so the label shows only in the tooltip.
        super.getTableCellRendererComponent(table, labelWidth > 0 ? value : "", isSelected, hasFocus, row, column);
        setToolTipText(value != null ? value.toString() : null);
        return this;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (value != null) {
            // A 404-pixel cell with no label space gives width 400; start 0.25 and end 0.5 draw
            // from x 102, 100 pixels wide.
            int width = getWidth() - labelWidth - 4;
            int x = 2 + (int) (value.getStart() * width);
            // At least one pixel, so zero-length bars stay visible.
            int w = Math.max(1, (int) ((value.getEnd() - value.getStart()) * width));
            g.setColor(new Color(0x5B8DD6));
            g.fillRect(x, 3, w, getHeight() - 6);
        }
    }
}
