/*
 * Tray checkbox handler for breakpoints: each click flips the tool's active flag from its current
 * value, ignoring the event's own state, then sets the box to what the tool reports.
 */
package com.xk72.charles.gui;

import com.xk72.charles.tools.breakpoints.BreakpointsTool;

import java.awt.CheckboxMenuItem;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsItemListener implements ItemListener {
  private BreakpointsTool tool;
  private CheckboxMenuItem item;

  BreakpointsItemListener(BreakpointsTool tool, CheckboxMenuItem item) {
    this.tool = tool;
    this.item = item;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    tool.activate(!tool.isActive());
    item.setState(tool.isActive());
  }
}
