package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.session.tables.TransactionTableNavigator;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.session.trees.StructureTreeNavigator;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Popup for a multi-node selection. toLocation is unsupported, so only helpers that go through
 * toLocations or nodes may be called here; per-location tool items are left out.
 */
public class MultipleNodePopupMenu extends AbstractModelNodePopupMenu {
	public MultipleNodePopupMenu(ModelNode[] nodes, Navigator<?> navigator, FocusManager focusManager) {
		super(nodes, navigator, focusManager);
	}

	@Override
	protected void prepare(MouseEvent event) {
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
		// No single location stands for many nodes. Callers must use toLocations instead.
		throw new UnsupportedOperationException();
	}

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
