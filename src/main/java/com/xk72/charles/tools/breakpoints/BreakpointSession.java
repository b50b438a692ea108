package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.model.Transaction;

/**
 * One held exchange: a copy of its request (type 1) or response (type 2) for the user to edit, and
 * how the user completed it. Completing wakes the proxy thread that waits on the session.
 */
public class BreakpointSession {
  private final Transaction transaction;
  /**
   * 1 is a request and 2 a response; toString shows any other value as a response.
   */
  private final int type;
  private boolean complete;
  private boolean cancelled;
  private boolean aborted;

  /**
   * The transaction is copied, headers included, so that edits reach the exchange only on execute.
   */
  public BreakpointSession(Transaction transaction, int type) {
    this.transaction = (Transaction) transaction.clone();
    this.type = type;
  }

  public Transaction getTransaction() {
    return transaction;
  }

  public int getType() {
    return type;
  }

  /**
   * The getters lock like complete, so the proxy thread sees the flags set on the event thread.
   */
  public synchronized boolean isComplete() {
    return complete;
  }

  public synchronized boolean isCancelled() {
    return cancelled;
  }

  public synchronized boolean isAborted() {
    return aborted;
  }

  /** Sends the exchange on as edited. */
  public void execute() {
    complete(false, false);
  }

  /** Sends the exchange on unchanged. */
  public void cancel() {
    complete(true, false);
  }

  /** Ends the exchange with an error to the client. */
  public void abort() {
    complete(false, true);
  }

  /** As the Breakpoints window lists it. */
  @Override
  public String toString() {
    return (type == 1 ? "Request " : "Response ") + transaction.getMethod() + " " + transaction;
  }

  /**
   * Both outcome flags are set before complete and notifyAll, so a woken waiter never sees
   * complete without its outcome. A later call replaces the outcome and notifies again.
   */
  private synchronized void complete(boolean cancelled, boolean aborted) {
    this.cancelled = cancelled;
    this.aborted = aborted;
    complete = true;
    notifyAll();
  }
}
