/*
 * Shows a transaction's multipart body as a two-column tree table of its parts. accepts admits a
 * request or response only when its Content-Type starts with multipart/ and it has a body. parse
 * then splits the body stream on the boundary taken from the same headers, wraps the parts in a
 * MultipartTreeModel and puts a JTreeTable over it in a scroll pane. An IOException while decoding
 * becomes a message in place of the table.
 */
package com.xk72.charles.gui.transaction.viewers.multipart;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.multipart.MultipartSource;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;

/**
 * A multipart/form-data body as its parts.
 */
public class MultipartBodyViewerBase extends AbstractScrollPaneTransactionViewer {
    /**
     * The table from the latest parse; each call to parse replaces it.
     */
    protected JTreeTable treeTable;

    @Override
    public String getTitle() {
        return "Multipart";
    }

    @Override
    public int getPriority() {
        return 20;
    }

    @Override
    public boolean accepts(Transaction transaction, int index) {
        Fields headers = getHeaders(transaction, index);
        String type = headers != null ? ContentHeaders.getContentType(headers) : null;
        // The prefix match is case-sensitive, and headers with no Content-Type are refused before
        // the body is checked.
        return type != null && type.startsWith("multipart/") && hasBody(transaction, index);
    }

    @Override
    public ScrollPaneContent parse(Transaction transaction, int index) {
        try {
            MultipartTreeModel model = new MultipartTreeModel(new MultipartSource(getBodyStream(transaction, index), ContentHeaders.getBoundary(getHeaders(transaction, index))));
            treeTable = new JTreeTable(model);
            // The root only holds the parts, so it is hidden and the parts show as top-level rows.
            treeTable.getTree().setRootVisible(false);
            treeTable.getTree().setShowsRootHandles(model.needsRootHandles());
            return new ScrollPaneContent(treeTable);
        } catch (IOException e) {
            return messageResult("Failed to decode Multipart body");
        }
    }
}
