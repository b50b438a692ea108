package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.MemoryJTable;

import javax.swing.table.TableModel;

/**
 * The tables of the Chart tab; they remember their column widths under the key.
 */
public class ChartJTable extends MemoryJTable {

    /**
     * The key selects which stored column widths this table uses.
     */
    public ChartJTable(TableModel model, String key) {
        super(model, key);
    }

    /**
     * Value, resource and chart columns.
     */
    public static class ThreeCol extends ChartJTable {
        /**
         * Adds nothing to ChartJTable; the type only marks the three-column tables.
         */
        public ThreeCol(TableModel model, String key) {
            super(model, key);
        }
    }

    /**
     * Type and chart columns.
     */
    public static class TwoCol extends ChartJTable {
        /**
         * Adds nothing to ChartJTable; the type only marks the two-column tables.
         */
        public TwoCol(TableModel model, String key) {
            super(model, key);
        }
    }
}
