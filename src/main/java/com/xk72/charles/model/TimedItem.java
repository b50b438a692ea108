package com.xk72.charles.model;

import java.util.Date;

/**
 * A node that happened at a time: a transaction, or a node standing for one.
 */
public interface TimedItem {
  /**
   * This may be null for an item not yet started.
   */
  Date getStartTime();
}
