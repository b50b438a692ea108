package com.xk72.charles.gui.transaction.diff.viewers;

import com.xk72.charles.gui.transaction.diff.DiffPanel;
import com.xk72.charles.gui.transaction.viewers.lib.BaseTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.JComponent;

/**
 * Compares decoded body text of a transaction and its "Transaction.Diff" partner; it applies only
 * when the base transaction has a body stream.
 */
public final class TextDiffViewer extends BaseTransactionViewer {
  private final DiffPanel panel = new DiffPanel();

  @Override
  public final boolean accepts(Transaction transaction, int flags) {
    return getBodyStream(transaction, flags) != null;
  }

  @Override
  public final String getTitle() {
    return "Text";
  }

  @Override
  public final void setTransaction(Transaction transaction, int flags) {
    Transaction diffTransaction = (Transaction) transaction.getProperty("Transaction.Diff");
    Fields baseHeaders = getHeaders(transaction, flags);
    byte[] baseBody = getBody(transaction, flags);
    Fields diffHeaders = getHeaders(diffTransaction, flags);
    byte[] diffBody = getBody(diffTransaction, flags);
    // Bodies are decoded using each side's own headers, since the two may differ in encoding.
    String baseText = baseBody != null ? ContentHeaders.decodeBody(baseHeaders, baseBody) : "";
    String diffText = diffBody != null ? ContentHeaders.decodeBody(diffHeaders, diffBody) : "";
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
