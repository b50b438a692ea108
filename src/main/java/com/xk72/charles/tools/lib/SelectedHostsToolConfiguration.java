package com.xk72.charles.tools.lib;

import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;

/**
 * Settings of a tool that may act only for selected locations.
 */
public class SelectedHostsToolConfiguration extends EnabledToolConfiguration {
  private boolean useSelectedLocations;
  /**
   * Starts with no locations.
   */
  private LocationPatternConfiguration locations = new LocationPatternConfiguration();

  public boolean isUseSelectedLocations() {
    return useSelectedLocations;
  }

  public void setUseSelectedLocations(boolean useSelectedLocations) {
    this.useSelectedLocations = useSelectedLocations;
  }

  public LocationPatternConfiguration getLocations() {
    return locations;
  }

  public void setLocations(LocationPatternConfiguration locations) {
    this.locations = locations;
  }

  /**
   * Adds the location as an enabled entry (replacing a disabled one); a tool that was off is turned
   * on for its selected locations only. Returns false when it was already selected.
   */
  public boolean selectLocation(Location location) {
    DefaultLocationMatch match = new DefaultLocationMatch(location);
    if (locations.contains(match)) {
      return false;
    }
    // A disabled entry is removed first, so the location ends up with one enabled entry.
    match.setEnabled(false);
    locations.remove(match);
    match.setEnabled(true);
    locations.add(match);
    // Only a tool that was off is switched to its selected locations; one already on keeps its
    // useSelectedLocations setting.
    if (!isToolEnabled()) {
      setToolEnabled(true);
      useSelectedLocations = true;
    }
    return true;
  }

  /**
   * Removes every entry for the location, enabled or not; returns false when there was none.
   */
  public boolean deselectLocation(Location location) {
    DefaultLocationMatch match = new DefaultLocationMatch(location);
    boolean changed = false;
    while (locations.remove(match)) {
      changed = true;
    }
    match.setEnabled(false);
    while (locations.remove(match)) {
      changed = true;
    }
    // Removing the last location leaves the tool on.
    return changed;
  }
}
