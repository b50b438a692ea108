/*
 * Repeats a single transaction once on a pool thread for a TransactionListRepeater, passing its
 * select flag through. IO and proxy errors are dropped, so a failed repeat ends only this task.
 */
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
  private boolean select;

  RepeatTask(TransactionListRepeater repeater, Transaction transaction, boolean select)
  {
    this.repeater = repeater;
    this.transaction = transaction;
    this.select = select;
  }

  @Override
  public final void run()
  {
    try
    {
      // Failures are still reported through the event's failed firing inside the repeater before
      // the exception reaches here.
      repeater.repeatTransaction(transaction, select);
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
