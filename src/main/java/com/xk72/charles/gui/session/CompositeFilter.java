package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;

/**
 * Accepts the nodes that both filters accept.
 */
final class CompositeFilter implements ModelNodeFilter {
  private final ModelNodeFilter first;
  private final ModelNodeFilter second;

  CompositeFilter(AbstractSessionFrame frame, ModelNodeFilter first, ModelNodeFilter second) {
    this.first = first;
    this.second = second;
  }

  public boolean accept(ModelNode node) {
    return first.accept(node) && second.accept(node);
  }
}
