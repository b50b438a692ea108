package com.xk72.charles.gui.lib.tree;

/**
 * A tree model that supplies the text shown for its nodes.
 */
public interface TreeLabelProvider {
  String toDisplayString(Object node);
}
