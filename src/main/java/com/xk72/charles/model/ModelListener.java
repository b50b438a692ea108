package com.xk72.charles.model;

/**
 * Told about changes to the node it is registered on: the node itself changed, or a child was
 * added to it or removed from it.
 */
public interface ModelListener {
  /**
   * Called on the changing thread, after the change is made.
   */
  void modelChanged(ModelEvent event);

  void modelChildAdded(ModelEvent event);

  void modelChildRemoved(ModelEvent event);
}
