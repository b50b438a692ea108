package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.model.Transaction;

import java.awt.event.MouseEvent;

/**
 * The popup of a viewer: the items for its transaction alone, without the session's focus, ignore
 * and clear items.
 */
public class TransactionViewerPopupMenu extends TransactionPopupMenu {

    public TransactionViewerPopupMenu(Transaction transaction) {
        super(transaction, null, null);
    }

    @Override
    protected void prepare(MouseEvent event) {
        prepare(false);
    }
}
