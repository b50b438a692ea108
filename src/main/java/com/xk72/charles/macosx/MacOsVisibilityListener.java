package com.xk72.charles.macosx;

/**
 * Told when macOS hides or shows the whole application.
 */
public interface MacOsVisibilityListener {
  void applicationShown();

  /**
   * By the time this runs, isApplicationHidden already returns true.
   */
  void applicationHidden();
}
