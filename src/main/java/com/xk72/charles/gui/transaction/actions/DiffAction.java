package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.diff.DiffFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Compares two transactions: the first is shown beside the second, which it holds under its
 * "Transaction.Diff" property.
 */
public class DiffAction extends AbstractAction {
  private final ModelNode[] nodes;

  public DiffAction(ModelNode[] nodes) {
    super("Diff");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Needs at least two nodes, and the first must be a transaction.
    Transaction base = (Transaction) nodes[0];
    // The frame reads the second transaction from this property, so it must be set before the
    // frame is made.
    base.setProperty("Transaction.Diff", nodes[1]);
    new DiffFrame(base).setVisible(true);
  }
}
