/*
 * Holds three plain settings for protobuf display and descriptor caching: unvalued fields are
 * shown and descriptors cached until changed, and the guessed-descriptor time starts at 60 × 60 ×
 * 1000 = 3,600,000 ms, one hour.
 */
package com.xk72.charles.config;

public class ProtobufConfiguration implements Configuration {
  private boolean hideUnvaluedFields;
  private boolean cacheDescriptors = true;
  /** How long a descriptor found by guessing is kept, in milliseconds. */
  private long heuristicTTL = 60 * 60 * 1000L;

  public boolean isHideUnvaluedFields() {
    return hideUnvaluedFields;
  }

  public void setHideUnvaluedFields(boolean hideUnvaluedFields) {
    this.hideUnvaluedFields = hideUnvaluedFields;
  }

  public boolean isCacheDescriptors() {
    return cacheDescriptors;
  }

  public void setCacheDescriptors(boolean cacheDescriptors) {
    this.cacheDescriptors = cacheDescriptors;
  }

  public long getHeuristicTTL() {
    return heuristicTTL;
  }

  /**
   * Stored as given with no range check, so zero or a negative time is kept unchanged.
   */
  public void setHeuristicTTL(long heuristicTTL) {
    this.heuristicTTL = heuristicTTL;
  }
}
