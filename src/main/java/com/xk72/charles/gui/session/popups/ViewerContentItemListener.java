/*
 * Keeps a view-as check item in step with the transaction menu by asking whether a part is shown
 * as the given content type, whatever the event says.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBoxMenuItem;

final class ViewerContentItemListener implements ItemListener {

    private int part;

    private TransactionViewer.ViewerContentType contentType;

    private JCheckBoxMenuItem item;

	private TransactionPopupMenu menu;

	ViewerContentItemListener(TransactionPopupMenu menu, int part, TransactionViewer.ViewerContentType contentType, JCheckBoxMenuItem item) {
		this.menu = menu;
		this.part = part;
		this.contentType = contentType;
        this.item = item;
    }

    public final void itemStateChanged(ItemEvent e) {
	    boolean viewing = menu.isViewingAs(part, contentType);
	    // Calling setSelected with a new value fires another item event back into this method,
	    // which then finds both equal and stops; the guard ends that loop.
	    if (item.isSelected() != viewing) {
		    item.setSelected(viewing);
	    }
    }
}
