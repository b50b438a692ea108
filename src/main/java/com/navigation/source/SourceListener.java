package com.navigation.source;

import com.xk72.charles.gui.navigator.Navigator;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * A navigator's listener on its data source: changed or removed items are repainted, and an item
 * that the navigator was asked to select but the source does not hold is logged.
 */
public class SourceListener<T> {
  private static final Logger logger = Logger.getLogger(SourceListener.class.getName());
  private final Navigator<T> navigator;

  public SourceListener(Navigator<T> navigator) {
    this.navigator = navigator;
  }

  public void sourceChanged() {
    // invokeLater puts the repaint on the Swing event thread, whichever thread reports the change.
    SwingUtilities.invokeLater(() -> navigator.getComponent().repaint());
  }

  public void itemRemoved(T item) {
    // A removal repaints like any other change; the item itself is not used.
    sourceChanged();
  }

  public void itemNotFound(T item) {
    // The guard keeps the message string from being built while FINE is off.
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("Not in the navigator's source: " + item);
    }
  }
}
