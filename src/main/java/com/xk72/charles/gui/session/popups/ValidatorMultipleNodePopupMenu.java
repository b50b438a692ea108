/*
 * Context menu for several nodes in a validator view. It offers a repeat-and-validate action for
 * all of them plus any reorder items. It passes no focus manager and uses no helper that needs
 * toLocation, which throws here.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.transaction.actions.RepeatAndValidateAction;
import com.xk72.charles.model.ModelNode;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;

public class ValidatorMultipleNodePopupMenu extends AbstractModelNodePopupMenu {
	public ValidatorMultipleNodePopupMenu(ModelNode[] nodes, Navigator<?> navigator) {
		super(nodes, navigator, null);
	}

	@Override
	protected void prepare(MouseEvent event) {
		add(new RepeatAndValidateAction(nodes));
		addSeparator();
		addReorder();
	}

	@Override
	protected Location toLocation() {
		throw new UnsupportedOperationException();
	}
}
