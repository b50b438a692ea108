package com.xk72.charles.gui.lib;

import javax.swing.AbstractAction;

/**
 * An action with a name and a description shown as its tooltip.
 */
public abstract class CharlesAction extends AbstractAction {
  public CharlesAction(String name, String description) {
    super(name);
    // Swing buttons and menu items show SHORT_DESCRIPTION as the tooltip.
    putValue(SHORT_DESCRIPTION, description);
  }
}
