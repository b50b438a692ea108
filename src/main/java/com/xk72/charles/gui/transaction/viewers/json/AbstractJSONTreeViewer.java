/*
 * Turns a body string into a JSON tree-table view. createView strips any JSONP wrapper, parses the
 * text and builds a JSONTreeTableModel. It then hands that model to createTreeTable, which
 * configures the tree and attaches a popup menu. Any exception during parsing or building becomes
 * the viewer's error result instead of propagating. Subclasses supply the body text and can
 * replace the menu by overriding createPopupMenu.
 */
package com.xk72.charles.gui.transaction.viewers.json;

import com.xk72.json.LenientJSONObject;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.protobuf.ProtobufTreeMouseListener;
import com.xk72.charles.model.Transaction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractJSONTreeViewer extends JSONViewerBase {
    protected ScrollPaneContent createView(Transaction transaction, String body) {
        try {
            // see if it's JSONP
            body = unwrapJsonp(body);

            // try and parse it
            Object json;
            // Parsing tries an object first, then an array, then the body wrapped in brackets. The
            // last try lets several comma-separated values such as {"a":1},{"b":2} load as a
            // two-element array. If all three fail, the first error, from the object attempt, is
            // rethrown.
            try {
                json = new LenientJSONObject(body);
            } catch (JSONException e) {
                try {
                    json = new JSONArray(body);
                } catch (JSONException e2) {
                    try {
                        json = new JSONArray("[" + body + "]");
                    } catch (JSONException e3) {
                        throw e;
                    }
                }
            }

            JTreeTable treeTable = createTreeTable(new JSONTreeTableModel(json), transaction);
            return new ScrollPaneContent(treeTable);
        } catch (Exception e) {
            return createErrorResult(transaction, e);
        }
    }
    protected final JTreeTable createTreeTable(JSONTreeTableModel model, Transaction transaction) {
        JTreeTable table = new JTreeTable(model) {
            @Override
            public void doLayout() {
                // Columns 0 and 2 are resized on every layout pass before the default layout runs.
                ColumnLayoutUtils.sizeColumns(this, new int[] { 0 }, 5);
                ColumnLayoutUtils.sizeColumns(this, new int[] { 2 }, 0);
                
                super.doLayout();
            }
        };
        
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        table.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        ColumnLayoutUtils.configureTable(table);
        
        Object root = model.getRoot();
        // A root object with fewer than two keys is fully expanded. Rows are walked from last to
        // first because expanding a row inserts rows below it, and those insertions must not shift
        // the indices still to be visited.
        if (root instanceof JSONObjectNode && ((JSONObjectNode) root).getObject().length() < 2) {
            for (int row = table.getTree().getRowCount() - 1; row >= 0; --row) {
                table.getTree().expandRow(row);
            }
        }

        table.addMouseListener(new ProtobufTreeMouseListener(createPopupMenu(transaction)));
        return table;
    }

    protected TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionViewerPopupMenu(transaction);
    }

}
