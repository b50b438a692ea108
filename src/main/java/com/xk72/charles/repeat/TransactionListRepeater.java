/*
 * Holds the transactions to repeat and replays each once on a fixed pool of at most MAX_THREADS
 * threads, one RepeatTask per transaction. repeatTransaction picks HTTPS or HTTP by protocol and
 * is shared with ThreadedRepeater's loop tasks.
 */
package com.xk72.charles.repeat;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;
import com.xk72.charles.model.TransactionStartComparator;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionListRepeater extends BaseRepeater
{
  /**
   * Caps the pool size whatever the number of transactions.
   */
  private static int MAX_THREADS = 4;

  /**
   * Read directly by ThreadedRepeater and RepeatLoopTask.
   */
  protected final List<Transaction> transactions;

  public TransactionListRepeater(List<Transaction> transactions)
  {
    this.transactions = transactions;
  }

  public TransactionListRepeater(Transaction transaction)
  {
    this(Collections.singletonList(transaction));
  }

  /**
   * Gathers the transactions under the selected nodes and sorts them with
   * TransactionStartComparator, so tasks are submitted in that order; on several threads they may
   * still finish in any order.
   */
  public TransactionListRepeater(ModelNode[] selection)
  {
    final TransactionList transactionList = new TransactionList();
    transactionList.addNodes(selection);
    transactions = transactionList.getTransactions();
    Collections.sort(transactions, new TransactionStartComparator());
  }

  public void repeatAll()
  {
    if (transactions.isEmpty())
    {
      return;
    }

    // For example 2 transactions get 2 threads and 10 transactions get 4.
    final int numThreads = Math.min(MAX_THREADS, transactions.size());
    ExecutorService executorService = Executors.newFixedThreadPool(numThreads);
    try
    {
      // a single repeated transaction gets selected
      final boolean select = (transactions.size() == 1);
      // first kick off the threads
      for (Transaction transaction : transactions)
      {
        submitTask(executorService, transaction, select);
      }
    }
    finally
    {
      // Returns without waiting; the submitted repeats finish on the pool.
      executorService.shutdown();
    }
  }

  private void submitTask(ExecutorService executorService, Transaction transaction, boolean select)
  {
    final RepeatTask task = new RepeatTask(this, transaction, select);
    executorService.execute(task);
  }

  protected final ProxyEvent repeatTransaction(Transaction transaction, boolean select) throws ProxyException, IOException
  {
    // equals is case-sensitive, so only exactly "https" uses SSL; null or any other value goes
    // over plain HTTP.
    if ((transaction.getProtocol() != null) && transaction.getProtocol().equals("https"))
    {
      return repeatHttps(transaction, select);
    }
    else
    {
      return repeatHttp(transaction, select);
    }
  }
}
