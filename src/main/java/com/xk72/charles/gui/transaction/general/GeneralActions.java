package com.xk72.charles.gui.transaction.general;

import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.model.ModelNode;

/**
 * What the Overview tab lists for the nodes: a tree of Name and Value rows.
 */
public interface GeneralActions {

    /**
     * Called with null or any number of nodes; the root itself is hidden and its children are the
     * top rows.
     */
    DefaultTreeTableNode createRoot(ModelNode[] nodes);
}
