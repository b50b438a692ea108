package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

/**
 * Gets run as part of a ThreadPool
 */
final class RepeatTask implements Runnable
{
  private TransactionListRepeater repeater;
  private Transaction transaction;
  /**
   * Forwarded as the select flag, marking the repeated event for selection.
   */
  private boolean useThisThread;

  RepeatTask(TransactionListRepeater repeater, Transaction transaction, boolean useThisThread)
  {
    this.repeater = repeater;
    this.transaction = transaction;
    this.useThisThread = useThisThread;
  }

  @Override
  public final void run()
  {
    try
    {
      repeater.repeatTransaction(transaction, useThisThread);
    }
    catch (IOException e)
    {
      // we don't care
    }
    catch (ProxyException e)
    {
      // we don't care
    }
  }
}
