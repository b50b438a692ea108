/*
 * Holds the Overview tree-table model. setModelNodes builds a Name and Value model around the root
 * that the actions create for the nodes. clear, which the constructor also runs, replaces it with
 * a model over an empty Overview root, so getModel never returns null.
 */
package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.lib.treetable.TreeTableNodeModel;
import com.xk72.charles.model.ModelNode;

/**
 * Makes the Overview model of the nodes with the given actions.
 */
public class GeneralModelProvider {
    private final GeneralActions actions;
    private TreeTableNodeModel model;

    public GeneralModelProvider(GeneralActions actions) {
        this.actions = actions;
        clear();
    }

    public void setModelNodes(ModelNode[] nodes) {
        model = new TreeTableNodeModel(actions.createRoot(nodes), "Name", "Value");
    }

    public TreeTableNodeModel getModel() {
        return model;
    }

    public void clear() {
        model = new TreeTableNodeModel(new DefaultTreeTableNode("Overview", ""), "Name", "Value");
    }
}
