/*
 * Handles the edit frame's Cancel button: it removes the transaction being edited and clears the
 * frame, and does nothing when no transaction is shown.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteTransactionListener implements ActionListener {

   private EditTransactionFrame frame;

   DeleteTransactionListener(EditTransactionFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      EditableTransaction editable = (EditableTransaction)frame.getCurrentView();
      if (editable != null) {
         editable.remove();
         frame.clear();
      }
   }
}
