/*
 * Holds one Location with an on/off flag behind the LocationMatch interface, and XStream writes it
 * under the element name locationMatch.
 */
package com.xk72.charles.lib;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.net.Location;
import com.xk72.net.LocationMatch;

import java.io.Serializable;
import java.util.Objects;

/**
 * A location pattern in a settings list, enabled when made. Equal when location and enabled state
 * are equal.
 */
@XStreamAlias("locationMatch")
public class DefaultLocationMatch implements LocationMatch, Serializable {
  
  private static final long serialVersionUID = 1L;
  
  private Location location;
  private boolean enabled = true;
  
  public DefaultLocationMatch(Location location) {
    this.location = location;
  }
  
  @Override
  public Location getLocation() {
    return location;
  }
  
  @Override
  public boolean isEnabled() {
    return enabled;
  }
  
  @Override
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  @Override
  public boolean equals(Object o) {
    return o instanceof DefaultLocationMatch && enabled == ((DefaultLocationMatch) o).enabled
        && Objects.equals(location, ((DefaultLocationMatch) o).location);
  }
  
  @Override
  public int hashCode() {
    // The flag is part of the hash, so setEnabled changes it; a match in a HashSet, or used as a
    // HashMap key, has to be taken out before toggling and put back after.
    return Objects.hash(location, enabled);
  }
  
  @Override
  public String toString() {
    // Gives the text "null" when the location is null.
    return String.valueOf(location);
  }
}
