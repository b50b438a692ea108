/*
 * Registers a viewer titled "Protobuf" with priority 120. It renders decoded protobuf content as a
 * tree table. Each view reads the hide-unvalued-fields option from the global protobuf
 * configuration when it is created, builds a ProtobufTreeModel from that option, and wraps the
 * configured table in a scroll pane. Configuration adds auto-expansion, the mouse listener with
 * its popup menu, the cell renderer and column sizing; subclasses can supply a different popup
 * menu.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ProtobufConfiguration;
import com.xk72.charles.gui.lib.AutoExpandTreeListener;
import com.xk72.charles.gui.lib.CharlesTreeCellRenderer;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.model.Transaction;

public class ProtobufViewer extends AbstractProtobufViewer {
    @Override
    public final String getTitle() {
        return "Protobuf";
    }

    @Override
    public final int getPriority() {
        return 120;
    }

    @Override
    protected ScrollPaneContent createView(ProtobufContent content, Transaction transaction) {
        ProtobufConfiguration configuration= CharlesContext.getInstance().getConfiguration().getProtobufConfiguration();
        // The option is read once here, so a later configuration change affects only views created
        // afterwards.
        ProtobufTreeModel model= new ProtobufTreeModel(content, configuration.isHideUnvaluedFields());
        JTreeTable treeTable= createTreeTable(model, transaction);
        return new ScrollPaneContent(treeTable);
    }

    protected final JTreeTable createTreeTable(ProtobufTreeModel model, Transaction transaction) {
        JTreeTable treeTable= new JTreeTable(model);
        configureTable(treeTable, transaction);
        return treeTable;
    }

    protected final void configureTable(JTreeTable table, Transaction transaction) {
        table.getTree().addTreeExpansionListener(new AutoExpandTreeListener());
        table.addMouseListener(new ProtobufTreeMouseListener(createPopupMenu(transaction)));
        table.getTree().setCellRenderer(new CharlesTreeCellRenderer());
        ColumnLayoutUtils.sizeColumns(table);
    }

    /**
     * Overridable so subclasses can provide another popup menu for the same transaction.
     */
    protected TransactionViewerPopupMenu createPopupMenu(Transaction transaction) {
        return new TransactionViewerPopupMenu(transaction);
    }
}
