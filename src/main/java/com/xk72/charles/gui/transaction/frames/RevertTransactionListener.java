package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RevertTransactionListener implements ActionListener {
   private EditTransactionFrame frame;

   RevertTransactionListener(EditTransactionFrame frame) {
      this.frame = frame;
   }

   @Override
   public final void actionPerformed(ActionEvent e) {
      EditableTransaction editable = (EditableTransaction)frame.getCurrentView();
      if (editable != null) {
         // Replaces the working copy with a clone of the source, so later edits still leave the
         // source untouched. The edit thrown away is dropped, not committed, so the refresh then
         // redraws the editor.
         editable.setTransaction((Transaction)editable.getSource().clone());
         frame.transactionEditor.discard();
         frame.refreshView();
      }
   }
}
