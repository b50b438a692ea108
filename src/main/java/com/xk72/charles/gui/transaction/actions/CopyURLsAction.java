/*
 * Copies to the clipboard the text of each transaction found at or below the given nodes, each
 * followed by a newline. TransactionList gathers the transactions, and each transaction's toString
 * gives its line.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Copies the URLs of the transactions at and below the nodes, one a line.
 */
public class CopyURLsAction extends AbstractAction {
  private final ModelNode[] nodes;

  public CopyURLsAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public CopyURLsAction(ModelNode[] nodes) {
    super("Copy URLs");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    TransactionList list = new TransactionList();
    // When the nodes hold no transactions the loop adds nothing and an empty string is copied.
    list.addNodes(nodes);
    StringBuilder urls = new StringBuilder();
    for (Transaction transaction : list.getTransactions()) {
      urls.append(transaction).append('\n');
    }
    StringSelection text = new StringSelection(urls.toString());
    // The selection is passed as its own owner, which StringSelection allows as a ClipboardOwner.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
  }
}
