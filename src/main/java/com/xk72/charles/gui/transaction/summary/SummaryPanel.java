/*
 * The Summary tab. view traverses the given nodes and gathers every transaction it finds, without
 * repeats, into a list that the table model shows one row each, plus a final total row. The total
 * adds up request sizes, response sizes and durations across all listed transactions. clear hands
 * the model an empty list, which hides the total row too.
 */
package com.xk72.charles.gui.transaction.summary;

import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.transaction.TransactionTab;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeSink;
import com.xk72.charles.model.Transaction;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * The Summary tab: a row for each transaction under the selected nodes, and a total row.
 */
public class SummaryPanel implements TransactionTab {
    private final SummaryTableModel model = new SummaryTableModel();
    private final JScrollPane scrollPane;

    public SummaryPanel(ModelSelector modelSelector) {
        JTable table = new JTable(model);
        // Clicking a header sorts the rows; JTable converts view rows to model rows before calling
        // getValueAt, so the total stays at model index size().
        table.setAutoCreateRowSorter(true);
        scrollPane = new JScrollPane(table);
        // Stores this panel in the scroll pane's client properties under that key, where code
        // holding only the component can read it back.
        scrollPane.putClientProperty("myClientProperty", this);
    }

    @Override
    public void view(ModelNode[] nodes) {
        model.setTransactions(collect(nodes));
    }

    /**
     * Traverses each node in turn; a transaction reached from two selected nodes, such as a host
     * and one of its paths, is kept once at its first position, with contains comparing by equals.
     */
    static List<Transaction> collect(ModelNode[] nodes) {
        List<Transaction> transactions = new ArrayList<>();
        ModelNodeSink sink = new ModelNodeSink() {
            @Override
            protected void visit(ModelNode node) {
                if (node instanceof Transaction && !transactions.contains(node)) {
                    transactions.add((Transaction) node);
                }
            }
        };
        for (ModelNode node : nodes) {
            sink.traverse(node);
        }
        return transactions;
    }

    @Override
    public JScrollPane getComponent() {
        return scrollPane;
    }

    @Override
    public String getTitle() {
        return "Summary";
    }

    public void clear() {
        model.setTransactions(new ArrayList<>());
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public boolean canDisplay() {
        return true;
    }

    static final class SummaryTableModel extends AbstractTableModel {
        private static final String[] COLUMNS = { "Resource", "Status", "Code", "Method", "Request", "Response", "Duration" };
        private final ValueFormatter formatter = new ValueFormatter();
        private List<Transaction> transactions = new ArrayList<>();

        void setTransactions(List<Transaction> transactions) {
            // The list is kept by reference, and fireTableDataChanged makes the table read the row
            // count and all cells again.
            this.transactions = transactions;
            fireTableDataChanged();
        }

        @Override
        public int getRowCount() {
            // An empty list gives 0 rows and no total; otherwise n transactions give n+1 rows, so
            // 3 transactions fill rows 0 to 2 and put the total at row 3.
            return transactions.isEmpty() ? 0 : transactions.size() + 1;
        }

        @Override
        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        private static long duration(Transaction t) {
            // A missing start or end time counts as 0 ms, both in that row and in the total.
            return t.getStartTime() != null && t.getEndTime() != null ? t.getEndTime().getTime() - t.getStartTime().getTime() : 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // The sums are computed again over all transactions for every cell of the total row
            // that is read.
            if (row == transactions.size()) {
                long request = 0, response = 0, duration = 0;
                for (Transaction t : transactions) {
                    request += t.getTotalRequestSize();
                    response += t.getTotalResponseSize();
                    duration += duration(t);
                }
                switch (column) {
                    // For example "Total (3)"; columns 1 to 3 of the total row are blank.
                    case 0: return "Total (" + transactions.size() + ")";
                    case 4: return formatter.formatBytes(request);
                    case 5: return formatter.formatBytes(response);
                    case 6: return ValueFormatter.formatDuration(duration);
                    default: return "";
                }
            }
            Transaction t = transactions.get(row);
            switch (column) {
                case 0: return t.getFile();
                case 1: return Transaction.getStatusName(t.getStatus());
                // Blank when no response header exists.
                case 2: return t.getResponseHeader() != null ? String.valueOf(t.getResponseStatus()) : "";
                case 3: return t.getMethod();
                case 4: return formatter.formatBytes(t.getTotalRequestSize());
                case 5: return formatter.formatBytes(t.getTotalResponseSize());
                // The default branch serves column 6, Duration.
                default: return ValueFormatter.formatDuration(duration(t));
            }
        }
    }
}
