/*
 * Shows a live table of proxy transactions that are in progress. The proxy listener callbacks feed
 * ActiveTableModel. The stages from receiving the full request through receiving the response add
 * the event's transaction. Completion, exception and cancellation remove it, and the earlier
 * connection stages do nothing. The model applies each change later on the Swing event thread,
 * fires a full table refresh, and the table reads the list there.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.JTableFrame;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;

import java.util.ArrayList;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * The event callbacks use activeTableModel, so makeTable must have assigned it before any proxy
 * event arrives.
 */
public class ActiveConnectionsFrame extends JTableFrame implements ActiveTransactionListener, ProxyListener {
    private ActiveTableModel activeTableModel;

    public ActiveConnectionsFrame() {
        super("Active Connections");
    }

    protected JTable makeTable() {
        this.activeTableModel = new ActiveTableModel();
        return new MemoryJTable(activeTableModel, "ActiveConnectionsFrame.TABLE_COLUMN_STATES") {
            protected void layoutColumns() {
                // Gives the URL column half of the width and the Status and Download columns a
                // quarter each.
                ColumnLayoutUtils.distributeColumnWidths(this, new int[]{0, 1, 2}, new float[]{0.5f, 0.25f, 0.25f});
            }
        };
    }

    /**
     * The connection and header stages leave the table unchanged, so a transaction appears only
     * from receivedRequest onward.
     */
    public void transactionConnect(ProxyEvent pe) {
    }

    public void receivedRequestAddress(ProxyEvent pe) {
    }

    public void receivedRequestURL(ProxyEvent pe) {
    }

    public void receivedRequestHeader(ProxyEvent pe) {
    }

    public void resolvingRemote(ProxyEvent pe) {
    }

    public void connectingToRemote(ProxyEvent pe) {
    }

    public void connectedToRemote(ProxyEvent pe) {
    }

    /**
     * Every later stage calls addTransaction again. The duplicate check there keeps one row per
     * distinct event, while the refresh it fires updates the Status and Download cells.
     */
    public void receivedRequest(ProxyEvent pe) {
        activeTableModel.addTransaction(pe);
    }

    public void receivingRequestBody(ProxyEvent pe) {
        activeTableModel.addTransaction(pe);
    }

    public void receivedResponseHeader(ProxyEvent pe) {
        activeTableModel.addTransaction(pe);
    }

    public void receivingResponseBody(ProxyEvent pe) {
        activeTableModel.addTransaction(pe);
    }

    public void receivedResponse(ProxyEvent pe) {
        activeTableModel.addTransaction(pe);
    }

    /**
     * Any of the three ending stages removes the row. Removing an event that is not in the list
     * changes nothing but still refreshes the table.
     */
    public void transactionComplete(ProxyEvent pe) {
        activeTableModel.removeTransaction(pe);
    }

    public void transactionException(ProxyEvent pe) {
        activeTableModel.removeTransaction(pe);
    }

    public void cancelTransaction(ProxyEvent pe) {
        activeTableModel.removeTransaction(pe);
    }

    static class ActiveTableModel extends AbstractTableModel {
        private final ValueFormatter formatter = new ValueFormatter();
        private final ArrayList<ProxyEvent> transactions = new ArrayList<ProxyEvent>();

        public int getRowCount() {
            return transactions.size();
        }

        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return "URL";
                case 1:
                    return "Status";
                case 2:
                    return "Download";
            }
            return null;
        }

        public int getColumnCount() {
            return 3;
        }

        public Object getValueAt(int row, int col) {
            // A row index at or past the list's size yields null instead of throwing.
            if (row < transactions.size()) {
                ProxyEvent pe = transactions.get(row);
                switch (col) {
                    case 0:
                        return pe.toString();
                    case 1:
                        return Transaction.getStatusName(pe.getStatus());
                    case 2:
                        // Download compares received bytes with the header's Content-Length when
                        // that is positive, e.g. 512 received of 2048 gives "512 bytes / 2.00 KB
                        // (25%)". With no response header the length is -1 and only the received
                        // size is shown.
                        long length = pe.getResponseHeader() != null ? pe.getResponseHeader().getLongField("Content-Length") : -1;
                        if (length > 0)
                            return formatter.formatBytes(pe.getResponseSize()) + " / " + formatter.formatBytes(length) + " (" + Math.round(100 * ((double) pe.getResponseSize()) / length) + "%)";
                        else
                            return formatter.formatBytes(pe.getResponseSize());
                }
            }
            return null;
        }

        // The proxy's threads call these; the list changes on the event thread, where the table reads it.
        public void addTransaction(ProxyEvent transaction) {
            SwingUtilities.invokeLater(() -> {
                // The contains check uses equals, so repeated stages for one transaction don't add
                // a second row.
                if (!transactions.contains(transaction))
                    transactions.add(transaction);
                fireTableDataChanged();
            });
        }

        public void removeTransaction(ProxyEvent transaction) {
            SwingUtilities.invokeLater(() -> {
                transactions.remove(transaction);
                fireTableDataChanged();
            });
        }

    }

}
