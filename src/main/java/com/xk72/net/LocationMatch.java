package com.xk72.net;

/**
 * A location pattern that can be switched off; LocationMatcher skips a disabled one unless asked
 * not to.
 */
public interface LocationMatch extends LocationMatchable {
  
  /**
   * When this is false, LocationMatcher's default lookups pass the item over.
   */
  boolean isEnabled();
  
  void setEnabled(boolean enabled);
}
