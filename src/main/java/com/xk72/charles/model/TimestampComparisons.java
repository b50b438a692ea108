package com.xk72.charles.model;

import java.util.Date;

public final class TimestampComparisons {
  private TimestampComparisons() {
  }

  /**
   * Earlier start times sort first; an item without a start time sorts before any with one.
   */
  public static int compareStartTimes(TimedItem a, TimedItem b) {
    Date ta = a.getStartTime();
    Date tb = b.getStartTime();
    if (ta == null || tb == null) {
      // Date.compareTo would throw on null, so nulls are settled here: two nulls are equal, and a
      // lone null comes first.
      return ta == tb ? 0 : ta == null ? -1 : 1;
    }
    return ta.compareTo(tb);
  }
}
