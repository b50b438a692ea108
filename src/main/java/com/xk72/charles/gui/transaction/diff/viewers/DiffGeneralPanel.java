/*
 * Shows the general properties of two transactions side by side as a diff. The base transaction is
 * the first selected node, and the one it is compared with is read from its "Transaction.Diff"
 * property. Each transaction is loaded into its own model provider, and the two models are
 * combined into a paired diff model. Each half is shown in a tree table inside a scroll pane, and
 * the two scroll panes and trees are linked so they move and expand together. setModelNodes must
 * run before the split pane shows anything, and reset empties both providers.
 */
package com.xk72.charles.gui.transaction.diff.viewers;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.TreeSynchronizer;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.transaction.diff.DiffTreeTableModel;
import com.xk72.charles.gui.transaction.general.GeneralModelProvider;
import com.xk72.charles.gui.transaction.general.GeneralPanel;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

public final class DiffGeneralPanel extends GeneralPanel {
  private final GeneralModelProvider baseView;
  private final GeneralModelProvider diffView;
  private final JSplitPane splitPane;

  public DiffGeneralPanel(GeneralModelProvider baseView, GeneralModelProvider diffView) {
    this.baseView = baseView;
    this.diffView = diffView;
    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    // Each side gets half of any extra width, so the two tables stay equal in size as the window
    // is resized.
    splitPane.setResizeWeight(0.5);
    // Stores this panel on the split pane under a client property, so it can be read back from the
    // component alone.
    splitPane.putClientProperty("myClientProperty", this);
  }

  @Override
  public final Component getComponent() {
    return splitPane;
  }

  @Override
  public final void setModelNodes(ModelNode[] modelNodes) {
    super.setModelNodes(modelNodes);
    // Only the first node is used. An empty array throws ArrayIndexOutOfBoundsException, and a
    // node that is not a Transaction throws ClassCastException.
    Transaction baseTransaction = (Transaction) modelNodes[0];
    Transaction diffTransaction = (Transaction) baseTransaction.getProperty("Transaction.Diff");
    baseView.setModelNodes(new ModelNode[] {baseTransaction});
    diffView.setModelNodes(new ModelNode[] {diffTransaction});
    // The pair is built from both providers' current models, so the two setModelNodes calls above
    // must come first. Index 0 is the base side and index 1 the compared side.
    DiffTreeTableModel[] diffModels = DiffTreeTableModel.createPair(baseView.getModel(), diffView.getModel());
    DiffJTreeTable leftTable = new DiffJTreeTable(diffModels[0]) {
      @Override
      public void doLayout() {
        // Column 0 is sized first, and column 1 then takes all remaining width with weight 1,
        // before the normal layout runs.
        ColumnLayoutUtils.sizeColumns(this, new int[] {0}, 5);
        ColumnLayoutUtils.distributeColumnWidths(this, new int[] {1}, new float[] {1f});
        super.doLayout();
      }
    };
    JScrollPane leftScrollPane = createScrollPane(leftTable);
    leftTable.prepareStyle();
    DiffJTreeTable rightTable = new DiffJTreeTable(diffModels[1]) {
      @Override
      public void doLayout() {
        ColumnLayoutUtils.sizeColumns(this, new int[] {0}, 5);
        ColumnLayoutUtils.distributeColumnWidths(this, new int[] {1}, new float[] {1f});
        super.doLayout();
      }
    };
    JScrollPane rightScrollPane = createScrollPane(rightTable);
    rightTable.prepareStyle();
    // Scroll positions and tree expansion are linked, so matching rows stay aligned on both sides.
    ScrollPaneContent.synchronize(leftScrollPane, rightScrollPane);
    TreeSynchronizer.link(leftTable.getTree(), rightTable.getTree(), true);
    // Every call builds new tables, and these two calls replace whatever the split pane held for
    // the previous selection.
    splitPane.setLeftComponent(leftScrollPane);
    splitPane.setRightComponent(rightScrollPane);
  }

  @Override
  public final void reset() {
    super.reset();
    // Both providers are cleared as well as the inherited state, so no model of either transaction
    // stays behind.
    baseView.clear();
    diffView.clear();
  }
}
