package com.xk72.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks one after another on a single daemon thread.
 */
public final class Scheduler {
  
  /**
   * One thread, so a slow task delays every later one. It is a daemon, so queued tasks never keep
   * the JVM running.
   */
  private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(task -> {
    Thread thread = new Thread(task, "Scheduler");
    thread.setDaemon(true);
    return thread;
  });
  
  private Scheduler() {
  }
  
  public static void schedule(Runnable task) {
    EXECUTOR.execute(task);
  }
}
