/*
 * Repeats the whole selection repeatCount times in total, spread over threadCount pool threads,
 * each running one RepeatLoopTask. When a session is set, prepareEvent attaches a recording
 * listener for that session to every repeated event. The counts and session must be set before
 * repeatAll, which returns as soon as the tasks are submitted.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.SessionRecordingListener;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventSource;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Repeats some number of times using a number of threads
 */
public final class ThreadedRepeater extends TransactionListRepeater
{
  /**
   * Null leaves events without a session recording listener.
   */
  private Session session;
  /**
   * With both defaults of 1, one thread runs one pass over the transactions.
   */
  private int repeatCount = 1;
  private int threadCount = 1;

  private ThreadedRepeater(List<Transaction> transactions)
  {
    super(transactions);
  }

  private ThreadedRepeater(Transaction transaction)
  {
    super(transaction);
  }

  public ThreadedRepeater(ModelNode[] selection)
  {
    super(selection);
  }

  public final void setSession(Session session)
  {
    this.session = session;
  }

  @Override
  public final void repeatAll()
  {
    if (transactions.isEmpty())
    {
      return;
    }

    // Executors.newFixedThreadPool throws IllegalArgumentException when threadCount is zero or
    // negative.
    ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
    try
    {
      // The repeats are shared out: 10 over 3 threads runs 4, 3 and 3.
      for (int i = 0; i < threadCount; i++)
      {
        // With fewer repeats than threads, for example 2 repeats over 5 threads, the shares are 1,
        // 1, 0, 0, 0 and the last three tasks do nothing.
        final RepeatLoopTask task = new RepeatLoopTask(this, repeatCount / threadCount + (i < repeatCount % threadCount ? 1 : 0));
        executorService.execute(task);
      }
    }
    finally
    {
      // shutdown does not wait, so repeats keep running on the pool after repeatAll returns.
      executorService.shutdown();
    }
  }

  /* overrides from BaseRepeater */
  @Override
  protected final void prepareEvent(Transaction transaction, ProxyEventSource eventSource, ProxyEvent proxyEvent)
  {
    super.prepareEvent(transaction, eventSource, proxyEvent);
    // This runs before fireEventCreated, so the listener is on the event before any listener sees
    // it.
    if (session != null)
    {
      // attach the session's recording listener to the event
      proxyEvent.setAttribute(ProxyManager.RECORDING_LISTENER, new SessionRecordingListener(session));
    }
  }

  public final void setThreadCount(int threadCount)
  {
    this.threadCount = threadCount;
  }

  private int getThreadCount()
  {
    return threadCount;
  }

  private int getRepeatCount()
  {
    return repeatCount;
  }

  public final void setRepeatCount(int repeatCount)
  {
    this.repeatCount = repeatCount;
  }
}
