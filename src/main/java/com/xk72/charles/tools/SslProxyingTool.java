package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;

/**
 * Chooses the locations whose SSL connections the proxy decrypts: the proxy configuration's SSL
 * locations, used while its decryptSSL setting is on. A change is saved at once.
 */
public class SslProxyingTool implements LocationSelectingTool {

  private final CharlesContext ctx = CharlesContext.getInstance();

  public String getName() {
    return "SSL Proxying";
  }

  private LocationPatternConfiguration getLocations() {
    return ctx.getConfiguration().getProxyConfiguration().getSSLLocations();
  }

  /** Adds the location as an enabled entry, replacing a disabled one; false when it was already selected. */
  public boolean selectLocation(Location location) {
    LocationPatternConfiguration locations = getLocations();
    DefaultLocationMatch match = new DefaultLocationMatch(location);
    // Returns false only when an enabled entry for the location already exists.
    if (locations.contains(match)) {
      return false;
    }
    // A disabled entry for the location is removed first, so the location ends up with one enabled
    // entry, not two.
    match.setEnabled(false);
    locations.remove(match);
    match.setEnabled(true);
    locations.add(match);
    // The proxy configuration is saved on every change; no separate save step exists.
    ctx.saveConfig();
    return true;
  }

  /** Removes every entry for the location, enabled or not; false when there was none. */
  public boolean deselectLocation(Location location) {
    LocationPatternConfiguration locations = getLocations();
    DefaultLocationMatch match = new DefaultLocationMatch(location);
    boolean changed = false;
    // The first loop removes every enabled entry for the location, and the second every disabled
    // one.
    while (locations.remove(match)) {
      changed = true;
    }
    match.setEnabled(false);
    while (locations.remove(match)) {
      changed = true;
    }
    if (changed) {
      ctx.saveConfig();
    }
    return changed;
  }

  public boolean isSelectedLocation(Location location) {
    // Matched against the configured patterns rather than looked up as an exact entry, unlike
    // selectLocation and deselectLocation.
    return LocationMatcher.matches(location, getLocations().getLocationPatterns());
  }
}
