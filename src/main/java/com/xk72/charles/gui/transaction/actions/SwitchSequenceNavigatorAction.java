package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

/**
 * Offered in the sequence tree: shows the nodes in the other navigator tab.
 */
public class SwitchSequenceNavigatorAction extends SwitchNavigatorAction {
  public SwitchSequenceNavigatorAction(ModelNode node, Navigator<?> navigator) {
    // A single node is passed on as a one-element selection.
    this(new ModelNode[] {node}, navigator);
  }

  public SwitchSequenceNavigatorAction(ModelNode[] nodes, Navigator<?> navigator) {
    super(nodes, navigator);
  }
}
