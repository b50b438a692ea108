/*
 * Context menu for a selection of several nodes. prepare offers bulk actions over the whole array,
 * a navigator-switch action, and the shared reorder, focus, ignore and clear items. It adds no
 * tool or SSL items, because its toLocation throws UnsupportedOperationException. Instead,
 * toLocations collects each node's own location so the inherited Ignore check can test all of
 * them.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.session.tables.TransactionTableNavigator;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.session.trees.StructureTreeNavigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.DiffAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.xk72.charles.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
	public MultipleNodePopupMenu(ModelNode[] nodes, Navigator<?> navigator, FocusManager focusManager) {
		super(nodes, navigator, focusManager);
	}

	@Override
	protected void prepare(MouseEvent event) {
		// Diff appears only for exactly two nodes that are both transactions.
		if (nodes.length == 2 && nodes[0] instanceof Transaction && nodes[1] instanceof Transaction) {
			add(new DiffAction(nodes));
		}
		this.add(new CopyURLsAction(nodes));
		this.add(new SaveTransactionsAction(nodes));
		add(new RepeatAction(nodes));
		add(new AdvancedRepeatAction(nodes));
		add(new ValidateAction(nodes));
		add(new PublishAction(nodes));
		addSeparator();
		// Table and structure navigators get the structure switch action, the sequence navigator
		// gets the sequence one, and other navigators get neither.
		if (navigator instanceof TransactionTableNavigator || navigator instanceof StructureTreeNavigator) {
			add(new SwitchStructureNavigatorAction(nodes, navigator));
		} else if (navigator instanceof SequenceTreeNavigator) {
			add(new SwitchSequenceNavigatorAction(nodes, navigator));
		}
		addSeparator();
		if (addReorder()) {
			addSeparator();
		}
		addFocus();
		addIgnore();
		addClear();
		addClearOthers();
	}

	@Override
	protected Location toLocation() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Nodes with a null location are skipped; with three nodes of which one has none, Ignore tests
	 * two locations and is checked if either matches.
	 */
	@Override
	protected Collection<Location> toLocations() {
		Collection<Location> result = new ArrayList<Location>();
		for (ModelNode node : nodes) {
			Location l = node.toLocation();
			if (l != null) {
				result.add(l);
			}
		}
		return result;
	}
}
