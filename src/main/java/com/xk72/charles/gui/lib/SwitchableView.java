package com.xk72.charles.gui.lib;

/**
 * A view that points the shared menu actions at itself when it becomes the current one.
 */
public interface SwitchableView {
  /**
   * registry holds the shared actions. A view sets their targets, using null for actions it lacks.
   */
  void switchActions(ActionRegistry registry);
}
