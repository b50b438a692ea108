package com.xk72.charles.validator;

import com.xk72.charles.model.Transaction;

import java.util.Date;

/**
 * How long a transaction took.
 */
public final class TransactionTimings {
  private TransactionTimings() {
  }

  /**
   * Milliseconds from the transaction's start to its end; a transaction that has not ended is
   * measured up to now, or has no duration (null) when now is null, as has one that never started.
   */
  public static Long getDuration(Transaction transaction, Date now) {
    final Date start = transaction.getStartTime();
    // The recorded end wins over now.
    final Date end = transaction.getEndTime() != null ? transaction.getEndTime() : now;
    // For example, a start at 1000 ms and an end at 1250 ms give 250. An end before the start
    // gives a negative value.
    return start != null && end != null ? end.getTime() - start.getTime() : null;
  }
}
