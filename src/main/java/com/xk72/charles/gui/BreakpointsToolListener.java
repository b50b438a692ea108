/*
 * Keeps the breakpoints checkbox in step when the tool changes state by other means: activation
 * checks the box and deactivation unchecks it.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.tools.lib.ToolListener;

import java.awt.CheckboxMenuItem;

final class BreakpointsToolListener implements ToolListener {
  private CheckboxMenuItem item;

  BreakpointsToolListener(CheckboxMenuItem item) {
    this.item = item;
  }

  @Override
  public final void toolActivated(Tool tool) {
    this.item.setState(true);
  }

  @Override
  public final void toolDeactivated(Tool tool) {
    this.item.setState(false);
  }
}
