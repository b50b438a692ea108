/*
 * Shows the viewer's spinner only if the matching load is still pending one second after it was
 * scheduled.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import javax.swing.SwingUtilities;

final class ProgressDelayTask implements Runnable {

    final AbstractScrollPaneTransactionViewer viewer;

    private final long deadline;
    private Runnable task;

    ProgressDelayTask(AbstractScrollPaneTransactionViewer viewer, Runnable task) {
        this.viewer = viewer;
        this.task = task;
        // Counted from construction, so time spent queued behind older delay tasks counts toward
        // the second.
        deadline = System.currentTimeMillis() + 1000L;
    }

    private void waitUntilDeadline() {
        try {
            long wait = deadline - System.currentTimeMillis();
            // Recomputes the time left after each sleep until the deadline has passed; an
            // interrupt ends the wait at once and run goes on to its second check.
            while (wait > 0) {
                Thread.sleep(wait);
                wait = deadline - System.currentTimeMillis();
            }
        } catch (InterruptedException e) {
        }
    }

    @Override
    public final void run() {
        synchronized (viewer.lock) {
            if (viewer.pendingLoad != task) {
                return;
            }
        }

        waitUntilDeadline();

        synchronized (viewer.lock) {
            // The load finished or was replaced during the wait, so no spinner is needed.
            if (viewer.pendingLoad != task) {
                return;
            }

            SwingUtilities.invokeLater(new ShowProgressTask(this));
        }
    }
}
