/*
 * Accepts a model node when the FocusManager reports focus for the nearest Host among the node and
 * its ancestors.
 */
package com.xk72.amf.externalizable;

import com.xk72.charles.gui.session.FocusManager;
import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;
import com.xk72.charles.model.Transaction;

/**
 * Accepts the nodes whose host is focused.
 */
public class FocusFilter implements ModelNodeFilter {
  private final FocusManager focusManager;

  public FocusFilter(FocusManager focusManager) {
    this.focusManager = focusManager;
  }

  public boolean accept(ModelNode node) {
    for (ModelNode n = node; n != null; n = n.getParent()) {
      if (n instanceof Host) {
        return focusManager.isFocused((Host) n);
      }
    }
    // A Transaction with no Host above it is judged by a Host built from its own protocol, host
    // and port; any other node is rejected.
    if (node instanceof Transaction) {
      Transaction t = (Transaction) node;
      return focusManager.isFocused(new Host(t.getProtocol(), t.getHost(), t.getPort()));
    }
    return false;
  }
}
