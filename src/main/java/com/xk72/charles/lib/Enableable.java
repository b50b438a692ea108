package com.xk72.charles.lib;

/**
 * A settings row that can be switched on and off.
 */
public interface Enableable {
  
  /**
   * True when the row takes part; false keeps it listed but switched off.
   */
  boolean isEnabled();
  
  void setEnabled(boolean enabled);
}
