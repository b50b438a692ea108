package com.xk72.charles.gui.transaction.diff.viewers;

import com.xk72.charles.gui.transaction.diff.DiffPanel;
import com.xk72.charles.gui.transaction.viewers.lib.BaseTransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;

/**
 * Compares the header text of a transaction with its "Transaction.Diff" partner line by line; it
 * applies to every transaction.
 */
public final class HeadersDiffViewer extends BaseTransactionViewer {
  private final DiffPanel panel = new DiffPanel();

  @Override
  public final boolean accepts(Transaction transaction, int flags) {
    return true;
  }

  @Override
  public final String getTitle() {
    return "Headers";
  }

  @Override
  public final int getPriority() {
    return 4;
  }

  @Override
  public final void setTransaction(Transaction transaction, int flags) {
    Transaction diffTransaction = (Transaction) transaction.getProperty("Transaction.Diff");
    Fields baseHeaders = getHeaders(transaction, flags);
    Fields diffHeaders = getHeaders(diffTransaction, flags);
    // Missing headers count as empty text, so one side can still be compared when the other has no
    // headers.
    String baseText = baseHeaders != null ? baseHeaders.toString() : "";
    String diffText = diffHeaders != null ? diffHeaders.toString() : "";
    // Splitting "" gives one empty line, not zero lines, so an absent side shows as a single blank
    // line.
    String[] baseLines = baseText.split("\n");
    String[] diffLines = diffText.split("\n");
    org.a.a.a.a<String> diff = new org.a.a.a.a<String>(baseLines, diffLines);
    List changes = diff.a();
    panel.showDiff(baseLines, diffLines, changes);
  }

  @Override
  public final void addMouseListener(MouseListener l) {
    panel.getComponent().addMouseListener(l);
  }

  @Override
  public final void clear() {
    panel.clear();
  }

  @Override
  public final JComponent getComponent() {
    return panel.getComponent();
  }
}
