package com.xk72.charles.gui.session;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.ModelNodeFilter;

import java.util.Locale;

/**
 * Accepts the nodes whose URL contains the keyword, ignoring case.
 */
class KeywordFilter implements ModelNodeFilter {
  private final String keyword;

  KeywordFilter(String keyword) {
    // Lowered once here with the root locale, the same way accept lowers each node's text.
    this.keyword = keyword.toLowerCase(Locale.ROOT);
  }

  public boolean accept(ModelNode node) {
    // The node's string form is matched. An empty keyword accepts every node.
    return String.valueOf(node).toLowerCase(Locale.ROOT).contains(keyword);
  }
}
