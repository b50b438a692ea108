package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

/**
 * A viewer that keeps its place for each transaction: saved as the transaction is hidden and
 * restored as it is shown again.
 */
public interface StatefulTransactionViewer extends TransactionAwareViewer {

    /**
     * Called as the transaction is hidden; keep what restoreViewPosition needs for that same
     * transaction.
     */
    void saveViewPosition(Transaction transaction);

    /**
     * Called as the transaction is shown again, which may happen before anything was saved for it.
     */
    void restoreViewPosition(Transaction transaction);

    @Override
    default void transactionShown(Transaction transaction) {
        restoreViewPosition(transaction);
    }

    @Override
    default void transactionHidden(Transaction transaction) {
        saveViewPosition(transaction);
    }
}
