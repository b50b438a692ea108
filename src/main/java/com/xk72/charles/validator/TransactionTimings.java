package com.xk72.charles.validator;

import com.xk72.charles.model.Transaction;

import java.util.Date;

/**
 * How long a transaction took.
 */
public class TransactionTimings {
  private TransactionTimings() {
  }

  /**
   * Milliseconds from start to end; an unfinished transaction is measured up to now when now is
   * given, else it has no duration (null).
   */
  public static Long getDuration(Transaction transaction, Date now) {
    Date start = transaction.getStartTime();
    Date end = transaction.getEndTime() != null ? transaction.getEndTime() : now;
    if (start == null || end == null) {
      return null;
    }
    return end.getTime() - start.getTime();
  }
}
