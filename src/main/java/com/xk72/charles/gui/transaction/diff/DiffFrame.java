/*
 * Builds the diff window for a transaction and its "Transaction.Diff" property. The Request and
 * Response tabs each hold a bottom tab pane of the diff viewers that accept that part. An overview
 * panel is inserted before them. createPart asks each viewer whether it accepts the transaction at
 * the given index, and only then sets the transaction and adds the viewer's tab.
 */
package com.xk72.charles.gui.transaction.diff;

import com.xk72.charles.gui.transaction.diff.viewers.DiffGeneralPanel;
import com.xk72.charles.gui.transaction.diff.viewers.HeadersDiffViewer;
import com.xk72.charles.gui.transaction.diff.viewers.TextDiffViewer;
import com.xk72.charles.gui.transaction.general.GeneralModelProvider;
import com.xk72.charles.gui.transaction.general.TransactionGeneralActions;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The window of a diff: the overview, the request and the response of a transaction beside its
 * "Transaction.Diff" partner, the headers and the body text on their own tabs.
 */
public class DiffFrame extends JFrame {
  public DiffFrame(Transaction base) {
    super("Diff " + base + " : " + base.getProperty("Transaction.Diff"));
    JTabbedPane parts = new JTabbedPane();
    // The indexes 1 and 2 are passed through to the viewers to pick the request or the response
    // part.
    parts.addTab("Request", createPart(base, 1));
    parts.addTab("Response", createPart(base, 2));
    DiffGeneralPanel overview = new DiffGeneralPanel(new GeneralModelProvider(new TransactionGeneralActions()), new GeneralModelProvider(new TransactionGeneralActions()));
    overview.setModelNodes(new ModelNode[] {base});
    // Inserting at 0 moves Request to index 1 and Response to index 2.
    parts.insertTab(overview.getTitle(), null, overview.getComponent(), null, 0);
    // Index 2 is therefore Response, so the window opens on it.
    parts.setSelectedIndex(2);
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
