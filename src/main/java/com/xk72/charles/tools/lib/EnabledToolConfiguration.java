package com.xk72.charles.tools.lib;

import com.xk72.charles.config.Configuration;

/**
 * Settings of a tool that is turned on and off.
 */
public class EnabledToolConfiguration implements Configuration {
  /**
   * False by default, so a new tool configuration starts off.
   */
  private boolean toolEnabled;

  public boolean isToolEnabled() {
    return toolEnabled;
  }

  public void setToolEnabled(boolean toolEnabled) {
    this.toolEnabled = toolEnabled;
  }
}
