/*
 * Runs one worker's share of a ThreadedRepeater run: count rounds, each repeating every
 * transaction of the owner in list order with select false. IO and proxy errors are swallowed, so
 * one failing repeat does not stop the loop.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class RepeatLoopTask implements Runnable
{
  private ThreadedRepeater owner;
  private int count;

  RepeatLoopTask(ThreadedRepeater owner, int count)
  {
    this.owner = owner;
    this.count = count;
  }

  @Override
  public final void run()
  {
    // A count of zero runs nothing, which happens for threads beyond the total repeat count.
    for (int i = 0; i < count; i++)
    {
      for (Transaction transaction : owner.transactions)
      {
        try
        {
          owner.repeatTransaction(transaction, false);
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
  }
}
