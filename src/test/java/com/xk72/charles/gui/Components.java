package com.xk72.charles.gui;

import java.awt.Component;
import java.awt.Container;
import java.util.function.Predicate;

/** Finds a component in a window, for the tests that work the windows as a user does. */
public final class Components {

  private Components() {
  }

  /** The first component below c, depth first, of the type that matches; null when there is none. */
  public static <T> T find(Component c, Class<T> type, Predicate<T> which) {
    // A component that is not a container has no children, so the recursion stops there.
    for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
      // A match is returned before its own children are searched, and a child of the right type
      // that fails the predicate is still searched below.
      T found = type.isInstance(child) && which.test(type.cast(child)) ? type.cast(child) : find(child, type, which);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
