package com.xk72.charles.gui.session.cache;

import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.model.ModelNode;

/**
 * Something that can select a node of the model where the user sees it.
 */
public interface ModelSelector {
  /**
   * Returns whether the node was selected.
   */
  boolean select(ModelNode node);

  void select(SearchHit searchMatch);
}
