/*
 * Forwards every property change event to the context's propertyChanged, whatever property or
 * source the event names.
 */
package com.xk72.charles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ContextChangeListener implements PropertyChangeListener {

  private CharlesContext context;

  ContextChangeListener(CharlesContext context) {
    this.context = context;
  }

  public final void propertyChange(PropertyChangeEvent evt) {
    context.propertyChanged();
  }

}
