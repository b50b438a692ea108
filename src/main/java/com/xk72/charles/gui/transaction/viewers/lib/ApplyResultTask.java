package com.xk72.charles.gui.transaction.viewers.lib;

import com.xk72.charles.gui.lib.ScrollPaneContent;

/**
 * Applies a parsed result on the event thread, then the place kept for its transaction.
 */
final class ApplyResultTask implements Runnable {

    private ScrollPaneContent result;
    private LoadTask loadTask;

    ApplyResultTask(LoadTask loadTask, ScrollPaneContent result) {
        this.loadTask = loadTask;
        this.result = result;
    }

    @Override
    public final void run() {
        loadTask.viewer.showResult(result);
        loadTask.viewer.restoreViewPosition(loadTask.transaction);
    }
}
