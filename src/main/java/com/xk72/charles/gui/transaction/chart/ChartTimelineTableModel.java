/*
 * Places transactions on one time axis. prepare sorts them by start and finds the earliest start
 * and the latest end. Each bar then begins at its offset from that start and runs for its
 * duration, both as fractions of the span.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionStartComparator;

import java.util.Collections;

/**
 * When each transaction ran, from the start of the first to the end of the last.
 */
public class ChartTimelineTableModel extends AbstractChartTableModel {
    private long first;
    private long span;

    @Override
    protected void prepare() {
        // Sorting in place also reorders the table's rows by start time.
        Collections.sort(transactions, new TransactionStartComparator());
        first = Long.MAX_VALUE;
        long last = 0;
        for (Transaction t : transactions) {
            if (t.getStartTime() != null) {
                first = Math.min(first, t.getStartTime().getTime());
                // A transaction with no end time counts as ending at its start.
                last = Math.max(last, t.getEndTime() != null ? t.getEndTime().getTime() : t.getStartTime().getTime());
            }
        }
        // With no start times at all, first stays at Long.MAX_VALUE and the difference is
        // negative, so the max with 1 keeps span positive.
        span = Math.max(1, last - first);
    }

    @Override
    protected String getValueName() {
        return "Start";
    }

    @Override
    protected Object getValue(Transaction t) {
        return t.getStartTime() == null ? "-" : "+" + (t.getStartTime().getTime() - first) + " ms";
    }

    @Override
    protected ChartValue getBar(Transaction t) {
        if (t.getStartTime() == null) {
            return new ChartValue(0, 0, "");
        }
        // With first 1000 and span 500, a transaction starting at 1200 and lasting 100 ms spans
        // 0.4 to 0.6.
        double start = (t.getStartTime().getTime() - first) / (double) span;
        return new ChartValue(start, start + duration(t) / (double) span, duration(t) + " ms");
    }
}
