/*
 * Charts each transaction's duration as a bar from zero, scaled so the longest fills the width.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.model.Transaction;

/**
 * How long each transaction took, against the longest.
 */
public class ChartDurationTableModel extends AbstractChartTableModel {
    private long longest;

    @Override
    protected void prepare() {
        // The floor of 1 keeps the divisor non-zero when all durations are 0; durations 200 and 50
        // give bars ending at 1.0 and 0.25.
        longest = 1;
        for (Transaction t : transactions) {
            longest = Math.max(longest, duration(t));
        }
    }

    @Override
    protected String getValueName() {
        return "Duration";
    }

    @Override
    protected Object getValue(Transaction t) {
        return ValueFormatter.formatDuration(duration(t));
    }

    @Override
    protected ChartValue getBar(Transaction t) {
        return new ChartValue(0, duration(t) / (double) longest, ValueFormatter.formatDuration(duration(t)));
    }
}
