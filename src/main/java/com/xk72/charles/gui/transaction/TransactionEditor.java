package com.xk72.charles.gui.transaction;

import com.xk72.charles.model.Transaction;

import javax.swing.JComponent;

/**
 * Shows one part of a transaction in tabs of viewers, or of editors that write their changes back.
 */
public interface TransactionEditor {
    /**
     * The default editor makes new tabs here, and they show nothing until setTransaction is called
     * again.
     */
    void setEditable(boolean editable);

    JComponent getComponent();

    void clear();

    /**
     * Index bit 1 is the request, else the response.
     */
    void setTransaction(Transaction transaction, int index);

    /**
     * Writes the open editor's changes into the transaction; false when they cannot be written yet.
     */
    boolean commit();

    /**
     * Drops the open editor's changes instead of writing them into the transaction.
     */
    void discard();
}
