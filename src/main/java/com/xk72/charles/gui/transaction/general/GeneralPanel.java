/*
 * Base of Overview tabs; it keeps the last nodes given through view or setModelNodes, and reset
 * and clear set them back to null. It also supplies a scroll pane whose viewport matches the
 * table's background, the "Overview" title, and a canDisplay that always returns true.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.transaction.TransactionTab;
import com.xk72.charles.model.ModelNode;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The Overview tab: shows the nodes it is given; reset drops them.
 */
public abstract class GeneralPanel implements TransactionTab {
    private ModelNode[] modelNodes;

    public void setModelNodes(ModelNode[] modelNodes) {
        this.modelNodes = modelNodes;
    }

    public ModelNode[] getModelNodes() {
        return modelNodes;
    }

    @Override
    public void view(ModelNode[] nodes) {
        // view goes through setModelNodes, so a subclass that overrides setModelNodes also sees
        // nodes given through view.
        setModelNodes(nodes);
    }

    public void reset() {
        modelNodes = null;
    }

    public void clear() {
        reset();
    }

    protected JScrollPane createScrollPane(JTable table) {
        JScrollPane scrollPane = new JScrollPane(table);
        // Paints the viewport in the table's background colour, so the area below the last row
        // matches the rows.
        scrollPane.getViewport().setBackground(table.getBackground());
        return scrollPane;
    }

    @Override
    public String getTitle() {
        return "Overview";
    }

    @Override
    public void onDeselected() {
    }

    @Override
    public boolean canDisplay() {
        return true;
    }
}
