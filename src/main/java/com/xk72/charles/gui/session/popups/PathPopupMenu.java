/*
 * Context menu for a path node, built in the same order as the host menu. Its actions act on the
 * path, and toLocation returns the path's location for the ignore, SSL proxying and tool items.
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
import com.xk72.charles.model.Path;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;

public class PathPopupMenu extends AbstractModelNodePopupMenu {
	private final Path path;

	public PathPopupMenu(Path path, Navigator<?> navigator, FocusManager focusManager) {
		super(path, navigator, focusManager);
		this.path = path;
	}

	@Override
	protected void prepare(MouseEvent event) {
		this.add(new CopyURLAction(path));
		this.add(new CopyURLsAction(path));
		this.add(new SaveTransactionsAction(path));
		add(new RepeatAction(path));
		add(new AdvancedRepeatAction(path));
		add(new ValidateAction(path));
		add(new PublishAction(path));
		addSeparator();
		if (addReorder()) {
			addSeparator();
		}
		addFocus();
		addIgnore();
		addClear();
		addClearOthers();
		// The protocol comes from the path's host, so the SSL item appears only when that host's
		// protocol is exactly "https"; getHost must return a host here.
		boolean isSSL = path.getHost().getProtocol() != null && path.getHost().getProtocol().equals("https");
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
		return path.toLocation();
	}
}
