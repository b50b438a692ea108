/*
 * An editable view of a multipart body. parse reads the headers and body stream of the transaction
 * part, takes the boundary from the headers, and shows an EditableMultipartTreeModel over a
 * MultipartSource in a JTreeTable. On deselect, open edits are committed and MultipartBodyBuilder
 * rebuilds the body from that same parser. The body and the Content-Type header are then replaced.
 * A non-null transaction marks that there is something to save: it is set only after a successful
 * parse and cleared on failure or clear.
 */
package com.xk72.charles.gui.transaction.editors.multipart;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.CharlesBasicTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.TableCellDetailListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartBodyViewerBase;
import com.xk72.charles.gui.transaction.viewers.multipart.MultipartTreeModel;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.multipart.MultipartBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartSource;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.IOException;
import java.io.InputStream;

public final class MultipartBodyEditor
        extends MultipartBodyViewerBase {

    private Transaction transaction;
    private int transactionPart;
    private MultipartSource parser;

    @Override
    public final ScrollPaneContent parse(Transaction transaction, int transactionPart) {
        Fields headers = getHeaders(transaction, transactionPart);
        InputStream inputStream = getBodyStream(transaction, transactionPart);
        String boundary = ContentHeaders.getBoundary(headers);
        MultipartTreeModel treeModel;
        try {
            this.parser = new MultipartSource(inputStream, boundary);
            treeModel = new EditableMultipartTreeModel(parser);
        } catch (IOException e) {
            // transaction is assigned only after parsing succeeds, and cleared when it fails, so save
            // writes no parts of an earlier parse over the body.
            this.transaction = null;
            return messageResult("Failed to decode Multipart body");
        }


        this.transaction = transaction;
        this.transactionPart = transactionPart;
        // Both columns are resized on every layout, before the standard layout runs.
        treeTable = new JTreeTable(treeModel) {
            @Override
            public final void doLayout() {
                ColumnLayoutUtils.sizeColumns(this, new int[] { 0 }, 5);
                ColumnLayoutUtils.sizeColumns(this, new int[] { 1 }, 0);
                super.doLayout();
            }
        };
        treeTable.getTree().setRootVisible(false);
        // Root handles are shown only when the model asks for them.
        treeTable.getTree().setShowsRootHandles(treeModel.needsRootHandles());

        treeTable.addMouseListener(new TableCellDetailListener(1));

        CharlesBasicTreeCellRenderer treeCellRenderer = new CharlesBasicTreeCellRenderer();
        treeTable.getTree().setCellRenderer(treeCellRenderer);

        ColumnLayoutUtils.configureTable(treeTable);
        return new ScrollPaneContent(treeTable);
    }

    @Override
    public final void clear() {
        super.clear();

        // Without a transaction, canDeselect writes nothing after the view is cleared.
        transaction = null;
        parser = null;
    }

    @Override
    public final boolean canDeselect() {
        if (!super.canDeselect())
            return false;

        // Commits a pending cell edit so that it is included in the rebuilt body.
        ColumnLayoutUtils.stopEditing(treeTable);

        if (transaction != null) {
            // The builder reads the parser that the editable model was built on, so the parts
            // edited in the table are the ones written out.
            MultipartBodyBuilder bodyBuilder = new MultipartBodyBuilder(parser);
            try {
                setBody(transaction, transactionPart, bodyBuilder.getBody());
                // Update the Content-Type headers
                Fields headerFields = getHeaders(transaction, transactionPart);
                // The old Content-Type is removed and the builder's value added, so the header
                // matches the body the builder just produced.
                headerFields.removeField("Content-Type");
                headerFields.addField("Content-Type", bodyBuilder.getContentType());
            } catch (IOException e) {
                CharlesContext.getInstance().error("Failed to build Multipart body: " + e.getMessage());
                // Returning false keeps the editor from being deselected when the body cannot be
                // rebuilt.
                return false;
            }
        }
        return true;
    }
}
