package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;

/**
 * The popup of a viewer: the items for its transaction alone, without the session's focus, ignore
 * and clear items.
 */
public class TransactionViewerPopupMenu extends TransactionPopupMenu {

    public TransactionViewerPopupMenu(Transaction transaction) {
        // Passing null for both session arguments leaves out the session's focus, ignore and clear
        // items.
        super(transaction, null, null);
    }

    @Override
    protected void prepare(MouseEvent event) {
        prepare(false);
    }

    /** An item that runs the given edit; the editors' popups add their own with it. */
    protected static AbstractAction item(String name, Runnable edit) {
        // A new action each call; the name is the menu text, and subclasses add theirs before
        // calling super.prepare.
        return new AbstractAction(name) {
            @Override
            public void actionPerformed(ActionEvent e) {
                edit.run();
            }
        };
    }
}
