/*
 * Mirrors the "enabled" property from FirefoxProxyManager onto its tray checkbox and ignores other
 * property names; the new value must be a non-null Boolean or unboxing throws.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FirefoxProxyChangeListener implements PropertyChangeListener {
  private CheckboxMenuItem item;

  FirefoxProxyChangeListener(CheckboxMenuItem item) {
    this.item = item;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("enabled")) {
      item.setState((Boolean)evt.getNewValue());
    }
  }
}
