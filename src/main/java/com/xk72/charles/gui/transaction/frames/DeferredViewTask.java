/*
 * Runnable handed to the splash window. It resets lastViewTime and then replays the pending view,
 * so the replayed view call passes the time check and is shown directly.
 */
package com.xk72.charles.gui.transaction.frames;

final class DeferredViewTask implements Runnable {

   private AbstractViewFrame frame;

   DeferredViewTask(AbstractViewFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void run() {
      AbstractViewFrame.lastViewTime = System.currentTimeMillis();
      Object pv = AbstractViewFrame.pendingView;
      AbstractViewFrame pf = AbstractViewFrame.pendingFrame;
      AbstractViewFrame.pendingView = null;
      AbstractViewFrame.pendingFrame = null;
      pf.view(pv);
   }
}
