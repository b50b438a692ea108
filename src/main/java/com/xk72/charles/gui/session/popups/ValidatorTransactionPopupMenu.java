/*
 * Context menu for one validator transaction, created without a focus manager. It copies the URL
 * of the transaction's source and offers repeat-and-validate for the node. toLocation throws, so
 * none of the location-based helpers can be added here.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;

public class ValidatorTransactionPopupMenu extends AbstractModelNodePopupMenu {
	private final ValidatorTransaction transaction;

	public ValidatorTransactionPopupMenu(ValidatorTransaction transaction, Navigator<?> navigator) {
		super(transaction, navigator, null);
		this.transaction = transaction;
	}

	@Override
	protected void prepare(MouseEvent event) {
		// The URL action receives the source transaction, not the validator wrapper held in the
		// field.
		add(new CopyURLAction(transaction.getSource()));
		add(new RepeatAndValidateAction(nodes));
	}

	@Override
	protected Location toLocation() {
		throw new UnsupportedOperationException();
	}
}
