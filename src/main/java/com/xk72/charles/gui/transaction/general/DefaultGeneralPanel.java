/*
 * Overview panel that, each time nodes are set or reset, builds a fresh tree table from the
 * provider's current model and puts it into the same scroll pane. The provider is updated before
 * the table is created, so the new table shows the new model. The tree hides its root, shows root
 * handles and has its rows expanded.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.model.ModelNode;

import javax.swing.JScrollPane;

/**
 * The Overview of the selected nodes as a Name and Value tree table, fully expanded.
 */
public class DefaultGeneralPanel extends GeneralPanel {
    private final GeneralModelProvider provider;
    private final JScrollPane scrollPane;

    public DefaultGeneralPanel(GeneralActions actions) {
        provider = new GeneralModelProvider(actions);
        scrollPane = createScrollPane(createTable());
        // Stores this panel in the scroll pane's client properties under that key, where code
        // holding only the component can read it back.
        scrollPane.putClientProperty("myClientProperty", this);
    }

    private JTreeTable createTable() {
        JTreeTable table = new JTreeTable(provider.getModel());
        table.getTree().setRootVisible(false);
        table.getTree().setShowsRootHandles(true);
        // getRowCount is read again on every pass, so rows revealed by an expansion are expanded
        // in later passes, which also opens nested groups.
        for (int row = 0; row < table.getTree().getRowCount(); row++) {
            table.getTree().expandRow(row);
        }
        return table;
    }

    @Override
    public void setModelNodes(ModelNode[] nodes) {
        super.setModelNodes(nodes);
        provider.setModelNodes(nodes);
        // A new table replaces the old one in the viewport instead of the old table getting a new
        // model.
        scrollPane.setViewportView(createTable());
    }

    @Override
    public void reset() {
        super.reset();
        provider.clear();
        scrollPane.setViewportView(createTable());
    }

    @Override
    public JScrollPane getComponent() {
        return scrollPane;
    }
}
