/*
 * Action listener that hides, and does not dispose, the find dialog it was built with, so its
 * controls keep their values for next time.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindDialogCloseListener implements ActionListener {
   private FindDialog dialog;

   FindDialogCloseListener(FindDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
   }
}
