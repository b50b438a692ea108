/*
 * Holds one flag, off by default, stored and returned as given.
 */
package com.xk72.charles.config;

public class RemoteControlConfiguration implements Configuration {
  private boolean enabled;

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
