/*
 * Refreshes a ListeningViewFrame on the event thread. The flags are set under the frame's lock,
 * refreshView runs outside it, and if events marked the frame dirty in the meantime the same task
 * is queued again.
 */
package com.xk72.charles.gui.transaction.frames;

import javax.swing.SwingUtilities;

final class ViewRefreshTask implements Runnable {
   private ListeningViewFrame frame;

   ViewRefreshTask(ListeningViewFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void run() {
      synchronized (frame) {
         frame.refreshing = true;
         frame.dirty = false;
      }

      frame.refreshView();

      synchronized (frame) {
         frame.refreshing = false;
         frame.refreshQueued = false;
         if (frame.dirty) {
            frame.refreshQueued = true;
            SwingUtilities.invokeLater(this);
         }
      }
   }
}
