package com.xk72.charles.gui.lib;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree cell renderer of the program's trees: the default one with a little more room between
 * the icon and the text.
 */
public class CharlesTreeCellRenderer extends DefaultTreeCellRenderer {
  public CharlesTreeCellRenderer() {
    // 5 pixels between icon and text.
    setIconTextGap(5);
  }
}
