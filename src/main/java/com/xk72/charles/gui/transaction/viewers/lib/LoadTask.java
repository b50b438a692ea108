/*
 * Parses one transaction on the load executor and queues the result onto the Swing event thread,
 * unless a newer load has taken its place in the viewer's pendingLoad.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.model.Transaction;

import javax.swing.SwingUtilities;

final class LoadTask implements Runnable {

    final Transaction transaction;
    private int showIndex;
    final AbstractScrollPaneTransactionViewer viewer;

    LoadTask(AbstractScrollPaneTransactionViewer viewer, Transaction transaction, int showIndex) {
        this.viewer = viewer;
        this.transaction = transaction;
        this.showIndex = showIndex;
    }

    @Override
    public final void run() {
        synchronized (viewer.lock) {
            // A newer request arrived while this task waited in the queue, so the parse is
            // skipped.
            if (viewer.pendingLoad != this) {
                return;
            }
        }

        ScrollPaneContent result = viewer.parseTransaction(transaction, showIndex);
        synchronized (viewer.lock) {
            if (viewer.pendingLoad != this) {
                return;
            }

            SwingUtilities.invokeLater(new ApplyResultTask(this, result));
            // pendingLoad is cleared under the same lock that posts the result, so the progress
            // task cannot post a spinner after it. Any spinner posted earlier runs first on the
            // event thread.
            viewer.pendingLoad = null;
        }
    }
}
