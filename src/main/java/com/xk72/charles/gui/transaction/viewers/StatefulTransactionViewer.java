package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

public interface StatefulTransactionViewer {

    void saveViewPosition(Transaction transaction);

    void restoreViewPosition(Transaction transaction);
}
