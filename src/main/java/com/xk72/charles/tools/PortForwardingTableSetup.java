/*
 * Lays out the port-forwarding settings table: ColumnLayoutUtils.sizeColumns sizes columns 1, 2, 3
 * and 5 with the value 5, and column 4 is expanded to take the remaining width.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

final class PortForwardingTableSetup implements TableLayout
{
  private PortForwardingTool tool;
  private PortForwardingTool.MySettingsPanel panel;

  PortForwardingTableSetup(PortForwardingTool.MySettingsPanel panel, PortForwardingTool tool)
  {
  }

  @Override
  public final void layout(JTable table)
  {
    ColumnLayoutUtils.sizeColumns(table, new int[] {1, 2, 3, 5}, 5);
    ColumnLayoutUtils.expandColumn(table, 4);
  }
}
