/*
 * Builds the Overview tree for exactly one selected transaction; null, an empty selection, several
 * nodes or a non-transaction node all yield a bare root. The rows are read straight from the
 * transaction, and the response code and content type are added only when a response header
 * exists. Two groups, Timing and Size, are nested under the root.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.ValueFormatter;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Overview of one transaction: URL, status, method, protocol, content type, times and sizes.
 */
public class TransactionGeneralActions implements GeneralActions {
    private final ValueFormatter formatter = new ValueFormatter();

    @Override
    public DefaultTreeTableNode createRoot(ModelNode[] nodes) {
        DefaultTreeTableNode root = new DefaultTreeTableNode("Overview", "");
        // For example, selecting two transactions returns only the Overview root, which the panel
        // hides, so no rows appear.
        if (nodes == null || nodes.length != 1 || !(nodes[0] instanceof Transaction)) {
            return root;
        }
        Transaction t = (Transaction) nodes[0];
        root.add(new DefaultTreeTableNode("URL", t.toString()));
        root.add(new DefaultTreeTableNode("Status", Transaction.getStatusName(t.getStatus())));
        // With no response header, the Response Code row is left out instead of being shown empty;
        // the Content-Type row below follows the same rule.
        if (t.getResponseHeader() != null) {
            root.add(new DefaultTreeTableNode("Response Code", String.valueOf(t.getResponseStatus())));
        }
        root.add(new DefaultTreeTableNode("Protocol", t.getProtocolVersion()));
        root.add(new DefaultTreeTableNode("Method", t.getMethod()));
        if (t.getResponseHeader() != null) {
            root.add(new DefaultTreeTableNode("Content-Type", ContentHeaders.getContentType(t.getResponseHeader())));
        }
        DefaultTreeTableNode timing = new DefaultTreeTableNode("Timing", "");
        timing.add(new DefaultTreeTableNode("Request Start Time", format(t.getStartTime())));
        timing.add(new DefaultTreeTableNode("Response End Time", format(t.getEndTime())));
        // Duration needs both times; a start at 0 ms and an end at 1250 ms past the same instant
        // passes 1250 to formatDuration.
        if (t.getStartTime() != null && t.getEndTime() != null) {
            timing.add(new DefaultTreeTableNode("Duration", ValueFormatter.formatDuration(t.getEndTime().getTime() - t.getStartTime().getTime())));
        }
        root.add(timing);
        DefaultTreeTableNode size = new DefaultTreeTableNode("Size", "");
        // Each side gets two rows, one for the total size and one for the body alone, both
        // formatted in detail.
        size.add(new DefaultTreeTableNode("Request", formatter.formatBytesDetailed(t.getTotalRequestSize())));
        size.add(new DefaultTreeTableNode("Request Body", formatter.formatBytesDetailed(t.getRequestSize())));
        size.add(new DefaultTreeTableNode("Response", formatter.formatBytesDetailed(t.getTotalResponseSize())));
        size.add(new DefaultTreeTableNode("Response Body", formatter.formatBytesDetailed(t.getResponseSize())));
        root.add(size);
        return root;
    }

    private static String format(Date date) {
        // A missing time shows "-"; otherwise the pattern gives day, month, two-digit year, then
        // 24-hour time with milliseconds.
        return date == null ? "-" : new SimpleDateFormat("dd/MM/yy HH:mm:ss.SSS").format(date);
    }
}
