package com.xk72.charles.config;

import java.util.Date;

public class StartupConfiguration implements Configuration {
  private boolean newSession = true;
  private boolean throttling;
  private boolean checkUpdates;
  private Date lastCheckUpdates;
  private String currentDirectory;

  public boolean isNewSession() {
    return newSession;
  }

  public void setNewSession(boolean newSession) {
    this.newSession = newSession;
  }

  public boolean isThrottling() {
    return throttling;
  }

  public void setThrottling(boolean throttling) {
    this.throttling = throttling;
  }

  public boolean isCheckUpdates() {
    return checkUpdates;
  }

  public void setCheckUpdates(boolean checkUpdates) {
    this.checkUpdates = checkUpdates;
  }

  /** The time of the last update check, or null when there has been none. */
  public Date getLastCheckUpdates() {
    return lastCheckUpdates;
  }

  public void setLastCheckUpdates(Date lastCheckUpdates) {
    this.lastCheckUpdates = lastCheckUpdates;
  }

  /** The directory that file choosers open in, or null for the default. */
  public String getCurrentDirectory() {
    return currentDirectory;
  }

  public void setCurrentDirectory(String currentDirectory) {
    this.currentDirectory = currentDirectory;
  }
}
