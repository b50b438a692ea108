/*
 * Charts each transaction's total response size as a bar from zero, scaled to the largest.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

/**
 * The response size of each transaction against the largest.
 */
public class ChartSizeTableModel extends AbstractChartTableModel {
    private long largest;

    @Override
    protected void prepare() {
        // The floor of 1 keeps the divisor non-zero when nothing was received; sizes 4096 and 1024
        // give bars ending at 1.0 and 0.25.
        largest = 1;
        for (Transaction t : transactions) {
            largest = Math.max(largest, t.getTotalResponseSize());
        }
    }

    @Override
    protected String getValueName() {
        return "Size";
    }

    @Override
    protected Object getValue(Transaction t) {
        return formatter.formatBytes(t.getTotalResponseSize());
    }

    @Override
    protected ChartValue getBar(Transaction t) {
        return new ChartValue(0, t.getTotalResponseSize() / (double) largest, formatter.formatBytes(t.getTotalResponseSize()));
    }
}
