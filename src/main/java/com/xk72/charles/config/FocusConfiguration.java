/*
 * Holds one host pattern list, empty at first; the setter stores the given list object itself, not
 * a copy.
 */
package com.xk72.charles.config;

/**
 * The hosts the session windows focus on.
 */
public class FocusConfiguration implements Configuration {
  private LocationPatternConfiguration hosts = new LocationPatternConfiguration();

  public LocationPatternConfiguration getHosts() {
    return hosts;
  }

  public void setHosts(LocationPatternConfiguration hosts) {
    this.hosts = hosts;
  }
}
