package com.xk72.net;

/**
 * An item that LocationMatcher finds by its location pattern.
 */
public interface LocationMatchable {
  
  /**
   * May be null; such an item never matches in LocationMatcher.
   */
  Location getLocation();
}
