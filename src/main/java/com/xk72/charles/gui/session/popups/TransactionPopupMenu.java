package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.session.tables.TransactionTableNavigator;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.session.trees.StructureTreeNavigator;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Popup for one transaction. prepare(false) builds only the transaction-specific items, without
 * focus, ignore, clear or tool items.
 */
public class TransactionPopupMenu extends AbstractModelNodePopupMenu {
	private final Transaction transaction;

	public TransactionPopupMenu(Transaction transaction, Navigator<?> navigator, FocusManager focusManager) {
		super(transaction, navigator, focusManager);
		this.transaction = transaction;
	}

	@Override
	protected void prepare(MouseEvent event) {
		this.prepare(true);
	}

	protected void prepare(boolean prepareExtended) {
		if (prepareExtended) {
			if (addReorder()) {
				addSeparator();
			}
			addFocus();
			addIgnore();
			addClear();
			addClearOthers();
		}
	}

	@Override
	protected Location toLocation() {
		return transaction.toLocation();
	}
}
