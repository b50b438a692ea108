/*
 * Tabbed frame with Summary and Chart tabs. It accepts an array of model nodes, or a single model
 * node that is neither a Transaction nor an EditableTransaction. A single node is wrapped in a
 * one-element array before being shown in whichever tab is selected.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.lib.SwitchingMenu;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;

/**
 * The Summary and Chart of a host, a path or several selected nodes: all the transactions under
 * them.
 */
public final class ModelNodesViewFrame extends AbstractTabbedModelViewFrame {

   public ModelNodesViewFrame(ModelSelector modelSelector) {
      super(modelSelector);
      addSummaryTab();
      addChartTab();
   }

   @Override
   public boolean accept(Object o) {
      // A lone Transaction or EditableTransaction is refused, while an array is accepted whatever
      // nodes it holds.
      return o instanceof ModelNode[] || (o instanceof ModelNode && !(o instanceof Transaction) && !(o instanceof EditableTransaction));
   }

   @Override
   protected void doView(Object o) {
      // Wrapping the single node means the tabs only ever receive arrays.
      viewInSelectedTab(o instanceof ModelNode[] ? (ModelNode[]) o : new ModelNode[] { (ModelNode) o });
   }

   @Override
   protected void addViewMenuItems(SwitchingMenu menu) {
      menu.add(summaryAction);
      menu.add(chartAction);
   }
}
