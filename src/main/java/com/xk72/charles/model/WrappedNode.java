package com.xk72.charles.model;

import com.xk72.net.Location;

import java.util.Date;

/**
 * A node that stands for a transaction in the tree and the tables; it is found, labelled and timed
 * as its source.
 */
public abstract class WrappedNode extends ModelNode implements TimedItem {
  private static final long serialVersionUID = 1L;
  /**
   * The source is fixed at construction. A null source makes every delegating method throw.
   */
  private final Transaction source;

  protected WrappedNode(Transaction source) {
    this.source = source;
  }

  public Transaction getSource() {
    return source;
  }

  @Override
  public Date getStartTime() {
    // Timing comes from the source, so this node sorts beside it under compareStartTimes.
    return source.getStartTime();
  }

  @Override
  public Location toLocation() {
    return source.toLocation();
  }

  @Override
  public String toString() {
    return source.toString();
  }
}
