package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

/**
 * Offered in the structure tree and the sequence table: shows the nodes in the other navigator tab.
 */
public class SwitchStructureNavigatorAction extends SwitchNavigatorAction {
  public SwitchStructureNavigatorAction(ModelNode node, Navigator<?> navigator) {
    // A single node is passed on as a selection of one element.
    this(new ModelNode[] {node}, navigator);
  }

  public SwitchStructureNavigatorAction(ModelNode[] nodes, Navigator<?> navigator) {
    super(nodes, navigator);
  }
}
