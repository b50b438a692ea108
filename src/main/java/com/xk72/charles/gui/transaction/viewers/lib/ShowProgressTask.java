/*
 * Runs on the Swing event thread to put the spinner into the viewer its delay task was made for.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

final class ShowProgressTask implements Runnable {

    private ProgressDelayTask delayTask;

    ShowProgressTask(ProgressDelayTask delayTask) {
        this.delayTask = delayTask;
    }

    @Override
    public final void run() {
        delayTask.viewer.showProgress();
    }
}
