package com.xk72.charles.gui.session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Told when the focused hosts change, so that views grouping by focus regroup.
 */
public interface SessionListener extends PropertyChangeListener {
  void reload();

  @Override
  default void propertyChange(PropertyChangeEvent e) {
    // Any property change regroups. The event is not read.
    reload();
  }
}
