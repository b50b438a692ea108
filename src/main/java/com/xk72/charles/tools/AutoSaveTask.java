package com.xk72.charles.tools;

import java.util.TimerTask;

/**
 * Auto Save's timer task: saves the session each period.
 */
class AutoSaveTask extends TimerTask {
  private final AutoSaveTool tool;

  AutoSaveTask(AutoSaveTool tool) {
    this.tool = tool;
  }

  @Override
  public void run() {
    // This runs on the Timer's thread. An exception thrown out of run ends that thread and every
    // task on it.
    tool.saveSession();
  }
}
