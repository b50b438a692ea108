/*
 * Search Again handler: reruns the results dialog's search with its original options, which
 * refills the table or closes the window if nothing matches now.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FindResultsSearchListener implements ActionListener {
   private FindResultsDialog dialog;

   FindResultsSearchListener(FindResultsDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      this.dialog.search();
   }
}
