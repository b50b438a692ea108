/*
 * Keeps an ordered list of location patterns, which callers edit either through add, remove and
 * contains or directly through the live list. isAnyEnabled reports whether at least one pattern is
 * switched on.
 */
package com.xk72.charles.config;

import com.xk72.net.LocationMatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of location patterns, each of which can be turned off without being removed.
 */
public class LocationPatternConfiguration implements Serializable {
  private List<LocationMatch> locationPatterns;

  public LocationPatternConfiguration() {
    locationPatterns = new ArrayList<>();
  }

  public LocationPatternConfiguration(List<? extends LocationMatch> locationPatterns) {
    // Copies the given list, so later changes to the caller's list do not reach this one.
    this.locationPatterns = new ArrayList<>(locationPatterns);
  }

  /** The live list. */
  public List<LocationMatch> getLocationPatterns() {
    return locationPatterns;
  }

  public void add(LocationMatch pattern) {
    locationPatterns.add(pattern);
  }

  public boolean remove(LocationMatch pattern) {
    return locationPatterns.remove(pattern);
  }

  public boolean contains(LocationMatch pattern) {
    return locationPatterns.contains(pattern);
  }

  /**
   * Returns false for an empty list.
   */
  public boolean isAnyEnabled() {
    for (LocationMatch pattern : locationPatterns) {
      if (pattern.isEnabled()) {
        return true;
      }
    }
    return false;
  }
}
