package com.xk72.charles.gui.session;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;

/**
 * The note shown beside a transaction: why it failed or was cancelled, or that it is a tunnel.
 */
public class TransactionInfo {
  private TransactionInfo() {
  }

  /**
   * The note for the transaction, or null when there is nothing to say.
   */
  public static String getInfo(Transaction transaction) {
    // A failure or cancel outranks the tunnel note, so a failed CONNECT shows its status.
    if (transaction.getStatus() == ProxyEvent.STATUS_FAILED || transaction.getStatus() == ProxyEvent.STATUS_CANCELLED) {
      return Transaction.getStatusName(transaction.getStatus());
    }
    // CONNECT is the HTTP method that opens a tunnel.
    if ("CONNECT".equals(transaction.getMethod())) {
      return "SSL";
    }
    return null;
  }
}
