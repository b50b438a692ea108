/*
 * Context menu for a single transaction. prepare(MouseEvent) delegates to prepare(true), which
 * adds copy, save-body, repeat, edit, validate and publish actions, then View As submenus for
 * request and response, a viewer content-type tool item and a navigator-switch action. When the
 * flag is true it also appends the shared reorder, focus, ignore, clear, SSL proxying and tool
 * sections. The View As checkboxes read the transaction's stored viewer type through isViewingAs.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.gui.session.tables.TransactionTableNavigator;
import com.xk72.charles.gui.session.trees.SequenceTreeNavigator;
import com.xk72.charles.gui.session.trees.StructureTreeNavigator;
import com.xk72.charles.gui.transaction.actions.AdvancedRepeatAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.gui.transaction.actions.CopyURLAction;
import com.xk72.charles.gui.transaction.actions.EditAction;
import com.xk72.charles.gui.transaction.actions.PublishAction;
import com.xk72.charles.gui.transaction.actions.RepeatAction;
import com.xk72.charles.gui.transaction.actions.SaveBodyAction;
import com.xk72.charles.gui.transaction.actions.SimpleViewAsTypeAction;
import com.xk72.charles.gui.transaction.actions.SwitchSequenceNavigatorAction;
import com.xk72.charles.gui.transaction.actions.SwitchStructureNavigatorAction;
import com.xk72.charles.gui.transaction.actions.ValidateAction;
import com.xk72.charles.gui.transaction.actions.ViewAsTypeAction;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer.ViewerContentType;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.event.MouseEvent;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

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

	/**
	 * Passing false yields only the transaction-specific items, without the shared sections after
	 * the flag check.
	 */
	protected void prepare(boolean prepareExtended) {
		add(new CopyURLAction(transaction));

		// Request copy and save items are left out when the request size is zero, while the
		// response items are always present but disabled when the response size is zero.
		if (transaction.getRequestSize() > 0) {
			add(new CopyToClipboardAction.Request(transaction));
		}
		CopyToClipboardAction.Response response = new CopyToClipboardAction.Response(transaction);
		response.setEnabled(transaction.getResponseSize() > 0);
		add(response);

		if (transaction.getRequestSize() > 0) {
			add(new SaveBodyAction.Request(transaction));
		}
		SaveBodyAction.Response saveBodyResponse = new SaveBodyAction.Response(transaction);
		saveBodyResponse.setEnabled(transaction.getResponseSize() > 0);
		add(saveBodyResponse);

		add(new RepeatAction(transaction));
		add(new AdvancedRepeatAction(transaction));
		add(new EditAction(transaction));
		add(new ValidateAction(transaction));
		add(new PublishAction(transaction));
		addSeparator();

		// part flags: 1 = request, 2 = response
		add(createViewAsMenu("View Request As", 1));
		add(createViewAsMenu("View Response As", 2));
		// The content-type manager is treated as a location-using tool, so this item is checked
		// when it already uses this transaction's location.
		addLocationUsingTool(new TransactionViewerContentTypeManager());

		// Same switch rule as the multiple-node menu: structure action for table or structure
		// views, sequence action for the sequence view, none otherwise.
		if (navigator instanceof TransactionTableNavigator || navigator instanceof StructureTreeNavigator) {
			addSeparator();
			add(new SwitchStructureNavigatorAction(transaction, navigator));
		} else if (navigator instanceof SequenceTreeNavigator) {
			addSeparator();
			add(new SwitchSequenceNavigatorAction(transaction, navigator));
		}
		if (prepareExtended) {
			addSeparator();
			if (addReorder()) {
				addSeparator();
			}
			addFocus();
			addIgnore();
			addClear();
			addClearOthers();
			// As in the other menus, only an exact "https" protocol adds SSL Proxying.
			boolean isSSL = transaction.getProtocol() != null && transaction.getProtocol().equals("https");
			if (isSSL) {
				addSeparator();
				addSSLProxyingSelector();
			}
			addSeparator();
			addSelectingTools();
			addSeparator();
			addUsingTools();
		}
	}

	/**
	 * Builds one checkbox per ViewerContentType value for the given part; PROTOBUF gets a
	 * ViewAsTypeAction and every other type a SimpleViewAsTypeAction. A box starts checked if the
	 * transaction already views that part as that type, so at most one box per submenu starts
	 * checked.
	 */
	private JMenuItem createViewAsMenu(String title, int part) {
		JMenu menu = new JMenu(title);
		for (ViewerContentType type : ViewerContentType.values()) {
			JCheckBoxMenuItem item = new JCheckBoxMenuItem();
			if (type == ViewerContentType.PROTOBUF) {
				item.setAction(new ViewAsTypeAction(transaction, part, type));
			} else {
				item.setAction(new SimpleViewAsTypeAction(transaction, part, type));
			}
			item.setSelected(isViewingAs(part, type));
			item.addItemListener(new ViewerContentItemListener(this, part, type, item));
			menu.add(item);
		}
		return menu;
	}

	/**
	 * Bit 1 of part selects the request config and anything else the response, so 2 reads the
	 * response and 3 would read the request. With no stored config the result is false for every
	 * type.
	 */
	boolean isViewingAs(int part, ViewerContentType type) {
		TransactionViewerContentTypeManager.ViewerContentTypeConfig viewerContentType;
		if ((part & 1) != 0) {
			viewerContentType = transaction.getRequestViewerContentType();
		} else {
			viewerContentType = transaction.getResponseViewerContentType();
		}

		return viewerContentType != null && viewerContentType.getType() == type;
	}

	@Override
	protected Location toLocation() {
		return transaction.toLocation();
	}
}
