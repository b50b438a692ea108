package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.repeat.TransactionListRepeater;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Sends each transaction at and below the nodes again, once, in the order they began.
 */
public class RepeatAction extends AbstractAction {
  private final ModelNode[] nodes;

  public RepeatAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public RepeatAction(ModelNode[] nodes) {
    super("Repeat");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // A new repeater is built on each run, so the action can be used again, and the nodes are read
    // when it runs.
    new TransactionListRepeater(nodes).repeatAll();
  }
}
