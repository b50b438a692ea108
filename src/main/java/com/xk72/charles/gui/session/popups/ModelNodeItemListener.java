/*
 * Switches the sort order of one tree node's children when a check item changes: checked sorts
 * them by host name, unchecked clears the comparator on that node.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.session.trees.SessionStructureTreeBuilder;
import com.xk72.charles.model.HostNameComparator;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ModelNodeItemListener implements ItemListener {

    private SessionStructureTreeBuilder treeBuilder;

	private ModelNode node;

	ModelNodeItemListener(AbstractModelNodePopupMenu menu, SessionStructureTreeBuilder treeBuilder, ModelNode node) {
		this.treeBuilder = treeBuilder;
		this.node = node;
    }

    public final void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            treeBuilder.setChildComparator(node, HostNameComparator.INSTANCE);
        } else {
            // A null comparator drops the host-name sort for this node only.
            treeBuilder.setChildComparator(node, null);
        }
    }
}
