package com.xk72.util;

/**
 * Starts work on a new daemon thread.
 */
public final class Threads {
  
  private Threads() {
  }
  
  public static Thread start(Runnable task) {
    // Named after the task's class. It is a daemon, so it never keeps the JVM running.
    Thread thread = new Thread(task, task.getClass().getSimpleName());
    thread.setDaemon(true);
    thread.start();
    return thread;
  }
}
