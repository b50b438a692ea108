package com.xk72.charles.gui;

/**
 * Thrown when the main window is asked for while the program runs without one.
 */
public class NoCharlesFrameException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it.
   */
  public NoCharlesFrameException() {
    super("There is no main window");
  }
}
