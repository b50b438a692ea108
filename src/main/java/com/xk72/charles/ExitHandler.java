package com.xk72.charles;

/**
 * Asked when the system or the user wants the program to quit.
 */
public interface ExitHandler {

  /** Exits when allowed; false when the quit is cancelled. */
  boolean confirmExit();
}
