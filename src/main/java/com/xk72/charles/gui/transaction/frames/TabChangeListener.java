/*
 * Refreshes its tabbed frame whenever the selected tab changes, so the newly chosen tab shows the
 * frame's current view.
 */
package com.xk72.charles.gui.transaction.frames;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TabChangeListener implements ChangeListener {
   private AbstractTabbedModelViewFrame frame;

   TabChangeListener(AbstractTabbedModelViewFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void stateChanged(ChangeEvent e) {
      frame.refreshView();
   }
}
