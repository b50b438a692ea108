package com.xk72.charles.tools.lib;

import java.util.EventListener;

/**
 * Told when a tool is turned on or off.
 */
public interface ToolListener extends EventListener {
  /**
   * Called on the firing thread, in the order the listeners were added.
   */
  void toolActivated(Tool tool);

  void toolDeactivated(Tool tool);
}
