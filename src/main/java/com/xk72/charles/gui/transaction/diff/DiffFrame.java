package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.transaction.diff.viewers.HeadersDiffViewer;
import com.xk72.charles.gui.transaction.diff.viewers.TextDiffViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The window of a diff: the request and the response of a transaction beside its "Transaction.Diff"
 * partner, the headers and the body text on their own tabs.
 */
public class DiffFrame extends JFrame {
  public DiffFrame(Transaction base) {
    super("Diff " + base + " : " + base.getProperty("Transaction.Diff"));
    JTabbedPane parts = new JTabbedPane();
    parts.addTab("Request", createPart(base, 1));
    parts.addTab("Response", createPart(base, 2));
    parts.setSelectedIndex(1);
    getContentPane().add(parts);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    setSize(900, 600);
    setLocationByPlatform(true);
  }

  private static JTabbedPane createPart(Transaction base, int index) {
    JTabbedPane tabs = new JTabbedPane(JTabbedPane.BOTTOM);
    for (TransactionViewer viewer : new TransactionViewer[] {new HeadersDiffViewer(), new TextDiffViewer()}) {
      if (viewer.accepts(base, index)) {
        viewer.setTransaction(base, index);
        tabs.addTab(viewer.getTitle(), viewer.getComponent());
      }
    }
    return tabs;
  }
}
