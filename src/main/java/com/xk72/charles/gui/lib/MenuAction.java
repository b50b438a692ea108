/*
 * Forwards a shared menu item to whichever action is its current target, and mirrors that target's
 * enabled state and name through property change events.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * A menu action that runs its target. It is disabled while it has no target, and it takes the
 * target's name when the target has one.
 */
public class MenuAction extends AbstractAction implements PropertyChangeListener {
  private final String defaultName;
  private Action target;

  public MenuAction(String name, String description) {
    super(name);
    this.defaultName = name;
    putValue(SHORT_DESCRIPTION, description);
    setEnabled(false);
  }

  public void setTarget(Action target) {
    // Stops listening to the old target so that its changes no longer reach this item.
    if (this.target != null) {
      this.target.removePropertyChangeListener(this);
    }
    this.target = target;
    if (target != null) {
      target.addPropertyChangeListener(this);
    }
    Object name = target != null ? target.getValue(NAME) : null;
    // With no target, or a target without a name, the item falls back to the name given at
    // construction.
    putValue(NAME, name != null ? name : defaultName);
    setEnabled(target != null && target.isEnabled());
  }

  public Action getTarget() {
    return target;
  }

  public void actionPerformed(ActionEvent e) {
    // A missing or disabled target makes the click do nothing.
    if (target != null && target.isEnabled()) {
      target.actionPerformed(e);
    }
  }

  public void propertyChange(PropertyChangeEvent e) {
    if ("enabled".equals(e.getPropertyName())) {
      setEnabled(target != null && target.isEnabled());
    }
    else if (NAME.equals(e.getPropertyName()) && e.getNewValue() != null) {
      putValue(NAME, e.getNewValue());
    }
  }
}
