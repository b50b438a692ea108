package com.xk72.charles.tools;

import com.xk72.net.Location;

/**
 * A tool that the session popups hand a location to, for example to start a new rule for it.
 */
public interface LocationUsingTool {
  String getName();

  void useLocation(Location location);

  /**
   * Tells whether the tool's settings already cover the location.
   */
  boolean isUsingLocation(Location location);
}
