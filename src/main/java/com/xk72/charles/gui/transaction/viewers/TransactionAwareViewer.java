/*
 * Lets a viewer react when a transaction is shown or hidden.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

public interface TransactionAwareViewer {

    void transactionShown(Transaction transaction);

    void transactionHidden(Transaction transaction);
}
