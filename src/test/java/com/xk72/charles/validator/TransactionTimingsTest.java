/*
 * A duration is null with no start time or no reference time; otherwise it is end minus start in
 * milliseconds, or reference minus start while no end is set.
 */
package com.xk72.charles.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.xk72.charles.model.Transaction;

import java.util.Date;

import org.junit.jupiter.api.Test;

class TransactionTimingsTest {
  @Test
  void aDurationRunsFromStartToEndOrToNow() {
    Transaction transaction = new Transaction();
    assertNull(TransactionTimings.getDuration(transaction, new Date()));
    transaction.setStartTime(new Date(1000));
    assertNull(TransactionTimings.getDuration(transaction, null));
    assertEquals(500L, TransactionTimings.getDuration(transaction, new Date(1500)));
    transaction.setEndTime(new Date(1250));
    // End 1250 minus start 1000 gives 250; the reference time no longer counts once an end exists.
    assertEquals(250L, TransactionTimings.getDuration(transaction, new Date(1500)));
  }
}
