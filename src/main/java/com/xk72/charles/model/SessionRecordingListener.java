package com.xk72.charles.model;

import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Records each finished proxy event into its session as a transaction.
 */
public class SessionRecordingListener extends ProxyAdapter {
  private final Session session;

  public SessionRecordingListener(Session session) {
    this.session = session;
  }

  @Override
  public void transactionComplete(ProxyEvent event) {
    record(event);
  }

  @Override
  public void transactionException(ProxyEvent event) {
    record(event);
  }

  private void record(ProxyEvent event) {
    Transaction transaction = new Transaction();
    TransactionEvents.copyEventToTransaction(transaction, event);
    session.addTransaction(transaction);
  }
}
