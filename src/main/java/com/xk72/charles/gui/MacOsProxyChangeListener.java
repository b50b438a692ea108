/*
 * Mirrors the Mac OS proxy manager's "proxyEnabled" property onto its tray checkbox and ignores
 * other property names; the new value must be a non-null Boolean or unboxing throws.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MacOsProxyChangeListener implements PropertyChangeListener {
  private CheckboxMenuItem item;

  MacOsProxyChangeListener(CheckboxMenuItem item) {
    this.item = item;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent evt) {
    if (evt.getPropertyName().equals("proxyEnabled")) {
      item.setState((Boolean)evt.getNewValue());
    }
  }
}
