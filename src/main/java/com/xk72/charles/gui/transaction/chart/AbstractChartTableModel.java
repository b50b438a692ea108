/*
 * Base model for the per-transaction charts. view walks each given node with a ModelNodeSink and
 * keeps each Transaction once, in visit order. It then calls the prepare hook so a subclass can
 * compute totals before fireTableDataChanged. Column 0 comes from getValue, column 1 is the
 * transaction itself and column 2 is the ChartValue from getBar.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeSink;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A chart over the transactions under the viewed nodes: a row per transaction with a value, the
 * transaction and its bar.
 */
public abstract class AbstractChartTableModel extends AbstractTableModel {
    protected final ValueFormatter formatter = new ValueFormatter();
    protected List<Transaction> transactions = new ArrayList<>();

    public void view(ModelNode[] nodes) {
        List<Transaction> found = new ArrayList<>();
        ModelNodeSink sink = new ModelNodeSink() {
            @Override
            protected void visit(ModelNode node) {
                // contains scans the list, so a transaction reached through overlapping nodes is
                // kept only the first time.
                if (node instanceof Transaction && !found.contains(node)) {
                    found.add((Transaction) node);
                }
            }
        };
        for (ModelNode node : nodes) {
            sink.traverse(node);
        }
        // The list is swapped only once collection ends, and prepare runs before listeners are
        // told, so rows never meet totals from the old list.
        transactions = found;
        prepare();
        fireTableDataChanged();
    }

    protected void prepare() {
    }

    static long duration(Transaction t) {
        // A missing start or end counts as 0 ms; start 1000 and end 1250 give 250.
        return t.getStartTime() != null && t.getEndTime() != null ? t.getEndTime().getTime() - t.getStartTime().getTime() : 0;
    }

    @Override
    public int getRowCount() {
        return transactions.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public String getColumnName(int column) {
        return column == 0 ? getValueName() : column == 1 ? "Resource" : "Chart";
    }

    protected abstract String getValueName();

    protected abstract Object getValue(Transaction transaction);

    protected abstract ChartValue getBar(Transaction transaction);

    @Override
    public Object getValueAt(int row, int column) {
        Transaction t = transactions.get(row);
        return column == 0 ? getValue(t) : column == 1 ? t : getBar(t);
    }
}
