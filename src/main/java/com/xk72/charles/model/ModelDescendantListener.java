package com.xk72.charles.model;

/**
 * Told about the same changes as a ModelListener, but for every node below the one it is
 * registered on, not for that node itself.
 */
public interface ModelDescendantListener {
  void onChildAdded(ModelEvent event);

  /**
   * The event's source is the descendant that changed, not this node.
   */
  void onModelChanged(ModelEvent event);

  void onChildRemoved(ModelEvent event);
}
