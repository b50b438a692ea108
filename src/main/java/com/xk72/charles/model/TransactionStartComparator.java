/*
 * Orders transactions by start time, earliest first, with missing start times first.
 */
package com.xk72.charles.model;

import java.util.Comparator;

public class TransactionStartComparator implements Comparator<Transaction> {
  @Override
  public int compare(Transaction a, Transaction b) {
    return TimestampComparisons.compareStartTimes(a, b);
  }
}
