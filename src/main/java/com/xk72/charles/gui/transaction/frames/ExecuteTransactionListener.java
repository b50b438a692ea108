/*
 * Handles the Execute button: it commits the editor and, only when the commit succeeds, repeats
 * the edited transaction through a TransactionListRepeater. With no current view it does nothing.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.repeat.TransactionListRepeater;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteTransactionListener implements ActionListener {
   private EditTransactionFrame frame;

   ExecuteTransactionListener(EditTransactionFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      EditableTransaction editable = (EditableTransaction)frame.getCurrentView();
      if (editable != null) {
         if (frame.transactionEditor.commit()) {
            TransactionListRepeater repeater = new TransactionListRepeater(editable.getTransaction());
            repeater.repeatAll();
         }
      }
   }
}
