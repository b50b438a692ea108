/*
 * Groups response bytes by content type instead of by transaction. prepare sums each type's size
 * in a sorted map and keeps an overall total. The table shows one row per type with a bar for its
 * share. Because it overrides the row count, the columns and getValueAt, the per-transaction
 * getValue and getBar hooks are never used.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The share of the response bytes of each content type.
 */
public class ChartTypeTableModel extends AbstractChartTableModel {
    private final List<String> types = new ArrayList<>();
    private final Map<String, Long> sizes = new TreeMap<>();
    private long total;

    @Override
    protected void prepare() {
        sizes.clear();
        total = 0;
        for (Transaction t : transactions) {
            String type = t.getResponseHeader() != null ? ContentHeaders.getContentType(t.getResponseHeader()) : null;
            // Responses with no header or no content type are pooled under "unknown".
            type = type != null ? type : "unknown";
            sizes.merge(type, t.getTotalResponseSize(), Long::sum);
            total += t.getTotalResponseSize();
        }
        types.clear();
        // The TreeMap keys put rows in alphabetical order, and the list gives each type a row
        // index.
        types.addAll(sizes.keySet());
    }

    @Override
    public int getRowCount() {
        return types.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? "Type" : "Chart";
    }

    @Override
    protected String getValueName() {
        return "Type";
    }

    @Override
    protected Object getValue(Transaction t) {
        return null;
    }

    @Override
    protected ChartValue getBar(Transaction t) {
        return null;
    }

    @Override
    public Object getValueAt(int row, int column) {
        String type = types.get(row);
        if (column == 0) {
            return type;
        }
        long size = sizes.get(type);
        // For example, 300 of 1200 bytes is a share of 0.25; a zero total gives 0 instead of
        // dividing.
        double share = total == 0 ? 0 : size / (double) total;
        return new ChartValue(0, share, formatter.formatBytes(size) + " (" + formatter.formatPercent(share) + ")");
    }
}
