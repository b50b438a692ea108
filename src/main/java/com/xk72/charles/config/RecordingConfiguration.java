package com.xk72.charles.config;

/**
 * What is recorded: the hosts to record and to ignore, and how much a session keeps.
 */
public class RecordingConfiguration implements Configuration {
  /** The size a session may reach, in megabytes; 0 means no limit. */
  private int limit;
  /** The number of requests a session keeps; 0 means no limit. */
  private int maxTransactions;
  /**
   * Both lists start empty, not null.
   */
  private LocationPatternConfiguration recordHosts = new LocationPatternConfiguration();
  private LocationPatternConfiguration ignoreHosts = new LocationPatternConfiguration();

  public int getLimit() {
    return limit;
  }

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public int getMaxTransactions() {
    return maxTransactions;
  }

  public void setMaxTransactions(int maxTransactions) {
    this.maxTransactions = maxTransactions;
  }

  /**
   * The live object, not a copy.
   */
  public LocationPatternConfiguration getRecordHosts() {
    return recordHosts;
  }

  /**
   * Stored as given. Null is not replaced with an empty list, unlike the field's initial value.
   */
  public void setRecordHosts(LocationPatternConfiguration recordHosts) {
    this.recordHosts = recordHosts;
  }

  public LocationPatternConfiguration getIgnoreHosts() {
    return ignoreHosts;
  }

  public void setIgnoreHosts(LocationPatternConfiguration ignoreHosts) {
    this.ignoreHosts = ignoreHosts;
  }
}
