/*
 * Copies each throttling change onto the tray menu's tick.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the tray's Throttling tick in step with throttling.
 */
final class ThrottlingChangeListener implements PropertyChangeListener {
  private final CheckboxMenuItem item;

  ThrottlingChangeListener(CheckboxMenuItem item) {
    this.item = item;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // The new value must be a non-null Boolean, as it is unboxed here.
    item.setState((Boolean) e.getNewValue());
  }
}
