package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Puts an editable copy of the transaction beside it in the session, where the editor shows it.
 */
public class EditAction extends AbstractAction {
  private final Transaction transaction;

  public EditAction(Transaction transaction) {
    super("Edit");
    this.transaction = transaction;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    EditableTransaction editable = new EditableTransaction(transaction);
    transaction.getParent().addChild(editable);
  }
}
