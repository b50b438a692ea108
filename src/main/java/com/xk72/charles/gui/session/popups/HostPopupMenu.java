/*
 * Context menu for a host node. prepare first lists URL, save, repeat, validate and publish
 * actions for the host, then the shared reorder, focus, ignore and clear items, then SSL proxying
 * and tool items. toLocation supplies the host's own location for those last items.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.CopyURLsAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveTransactionsAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.model.Host;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;

public class HostPopupMenu extends AbstractModelNodePopupMenu {
	private final Host host;

	public HostPopupMenu(Host host, Navigator<?> navigator, FocusManager focusManager) {
		super(host, navigator, focusManager);
		this.host = host;
	}

	@Override
	protected void prepare(MouseEvent event) {
		this.add(new CopyURLAction(host));
		this.add(new CopyURLsAction(host));
		this.add(new SaveTransactionsAction(host));
		add(new RepeatAction(host));
		add(new AdvancedRepeatAction(host));
		add(new ValidateAction(host));
		add(new PublishAction(host));
		addSeparator();
		// The extra separator is added only when reorder items were added, so two separators never
		// sit next to each other.
		if (addReorder()) {
			addSeparator();
		}
		addFocus();
		addIgnore();
		addClear();
		addClearOthers();
		// SSL Proxying is offered only when the host's protocol is exactly "https"; a null
		// protocol counts as not SSL.
		boolean isSSL = host.getProtocol() != null && host.getProtocol().equals("https");
		if (isSSL) {
			addSeparator();
			addSSLProxyingSelector();
		}
		addSeparator();
		addSelectingTools();
		addSeparator();
		addUsingTools();
	}

	@Override
	protected Location toLocation() {
		return host.toLocation();
	}
}
