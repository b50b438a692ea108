/*
 * A tree-table editor for a JSON body. parse records the transaction and part, then resets the
 * table. createView strips a JSONP wrapper, parses the body, and builds the table on an
 * EditableJSONTreeTableModel with text-field editors. A JSONTreeModelListener on that table
 * expands the paths where nodes are inserted. On deselect, any open edit is committed and the
 * model's root is serialized back into the body, so the body is rewritten from the tree.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.json.LenientJSONObject;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.json.JSONArrayNode;
import com.xk72.charles.gui.transaction.viewers.json.JSONBodyViewer;
import com.xk72.charles.gui.transaction.viewers.json.JSONObjectNode;
import com.xk72.charles.model.Transaction;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONTreeBodyEditor extends JSONBodyViewer {

    JTreeTable treeTable;
    private Transaction transaction;
    private int transactionPart;

    public JSONTreeBodyEditor() {
    }

    @Override
    public final ScrollPaneContent parse(Transaction transaction, int transactionPart) {
        this.transaction = transaction;
        this.transactionPart = transactionPart;
        // Cleared so that, if the body cannot be turned into a table, canDeselect writes nothing
        // back.
        treeTable = null;
        return super.parse(transaction, transactionPart);
    }

    @Override
    protected final ScrollPaneContent createView(Transaction transaction, String body) {
        try {
            body = unwrapJsonp(body);
            Object jsonObject;
            // Parsers are tried in order: object, array, then the body wrapped in brackets, so 1,2
            // parses as [1,2]. If all three fail, the object parser's exception is rethrown and
            // reaches createErrorResult.
            try {
                jsonObject = new LenientJSONObject(body);
            } catch (JSONException e1) {
                try {
                    jsonObject = new JSONArray(body);
                } catch (JSONException e2) {
                    try {
                        jsonObject = new JSONArray("[" + body + "]");
                    } catch (JSONException e3) {
                        throw e1;
                    }
                }
            }

            treeTable = createTreeTable(new EditableJSONTreeTableModel(jsonObject), transaction);

            JTextField field = new JTextField();
            field.setBorder(new LineBorder(Color.black));
            field.setHorizontalAlignment(SwingConstants.CENTER);
            field.setOpaque(true);
            treeTable.setDefaultEditor(TreeTableModel.class, new DefaultCellEditor(field));
            
            JTextField valueField = new JTextField();
            valueField.setBorder(new LineBorder(Color.black));
            DefaultCellEditor valueEditor = new DefaultCellEditor(valueField) {
                @Override
                public final Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
                    // Intercept changes to strings, so they're scalar quoted
                        if (column == 2 && "String".equals(table.getValueAt(row, 1)))
                            value = JSONObject.quote((String) value);
                    // A String value in column 2, whose type is shown in column 1, opens quoted:
                    // hello becomes "hello". setValueAt's tokenizer then reads it back as a
                    // string, not as a number or keyword.
                    return super.getTableCellEditorComponent(table, value, isSelected, row, column);
                }
            };
            
            treeTable.getColumnModel().getColumn(2).setCellEditor(valueEditor);
            // Inserted nodes trigger expansion of their path.
            treeTable.getTreeTableModel().addTreeModelListener(new JSONTreeModelListener(this));

            ColumnLayoutUtils.sizeColumns(treeTable);
            return new ScrollPaneContent(treeTable);
        } catch (Exception e) {
            // Any failure, in parsing or in building the table, becomes an error view instead of
            // propagating.
            return createErrorResult(transaction, e);
        }
    }

    @Override
    protected final TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return new JSONEditorPopupMenu(transaction);
    }

    @Override
    public final boolean canDeselect() {
        if (!super.canDeselect())
            return false;

        // Commits a cell that is still being edited, so its value reaches the model before it is
        // serialized.
        ColumnLayoutUtils.stopEditing(treeTable);

        // weave the tree back together
        if (transaction != null && treeTable != null) {

            // The root is a tree node, so it is unwrapped to its JSON object or array. Any other
            // root is written with String.valueOf as it is.
            Object jsonObject = ((EditableJSONTreeTableModel) treeTable.getTreeTableModel()).getRoot();
            if (jsonObject instanceof JSONObjectNode)
                jsonObject = ((JSONObjectNode) jsonObject).getObject();
            else if (jsonObject instanceof JSONArrayNode)
                jsonObject = ((JSONArrayNode) jsonObject).getArray();
            // String.valueOf uses org.json's toString, so the saved body is compact JSON and any
            // JSONP wrapper is dropped.
            String body = String.valueOf(jsonObject);
            setBodyText(transaction, transactionPart, body);
        }
        return true;
    }
}
