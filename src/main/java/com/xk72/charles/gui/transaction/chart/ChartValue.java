package com.xk72.charles.gui.transaction.chart;

/**
 * A bar of a chart: where it starts and ends as fractions of the width, and its label.
 */
public final class ChartValue {
    private final double start;
    private final double end;
    private final String label;

    /**
     * start and end are fractions of the bar area from 0 to 1; the label is what toString returns.
     */
    public ChartValue(double start, double end, String label) {
        this.start = start;
        this.end = end;
        this.label = label;
    }

    public double getStart() {
        return start;
    }

    public double getEnd() {
        return end;
    }

    @Override
    public String toString() {
        return label;
    }
}
