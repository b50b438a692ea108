package com.xk72.charles.gui.lib;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The tree cell renderer for trees that show text only: no folder and leaf icons.
 */
public class CharlesBasicTreeCellRenderer extends DefaultTreeCellRenderer {
  public CharlesBasicTreeCellRenderer() {
    // Null icons leave every node as text, whether leaf, open or closed.
    setLeafIcon(null);
    setOpenIcon(null);
    setClosedIcon(null);
  }
}
