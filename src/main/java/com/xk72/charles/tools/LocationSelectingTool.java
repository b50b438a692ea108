package com.xk72.charles.tools;

import com.xk72.net.Location;

/**
 * A tool that keeps a list of locations it acts on, which the session popups add to and remove from.
 */
public interface LocationSelectingTool {
  String getName();

  /** Returns true when the selection changed. */
  boolean selectLocation(Location location);

  /** Returns true when the selection changed. */
  boolean deselectLocation(Location location);

  /**
   * Tells whether the location is in the selection, so a caller can offer either select or
   * deselect.
   */
  boolean isSelectedLocation(Location location);
}
