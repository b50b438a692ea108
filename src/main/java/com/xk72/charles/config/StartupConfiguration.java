package com.xk72.charles.config;

import java.util.Date;

public class StartupConfiguration implements Configuration {
  /**
   * Used whenever the updateUrl field is null.
   */
  private static final String DEFAULT_UPDATE_URL = "http://127.0.0.1:8990/version";
  private boolean newSession = true;
  private boolean throttling;
  private boolean checkUpdates;
  private Date lastCheckUpdates;
  private String currentDirectory;
  /** Where the update check asks for the newest version. */
  private String updateUrl = DEFAULT_UPDATE_URL;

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

  /**
   * Keeps the caller's Date object itself, so changing that object later changes this value.
   */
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

  /**
   * Falls back to the default when the field is null, so callers never get null. An empty string
   * is returned as it is.
   */
  public String getUpdateUrl() {
    return updateUrl != null ? updateUrl : DEFAULT_UPDATE_URL;
  }

  /**
   * Null here means the default, not that there is no update check.
   */
  public void setUpdateUrl(String updateUrl) {
    this.updateUrl = updateUrl;
  }
}
