/*
 * Lays out the Map Local settings table by passing the column values {1, 2} and 5 to
 * ColumnLayoutUtils.sizeColumns.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.TableLayout;

import javax.swing.JTable;

final class MapLocalTableSetup implements TableLayout {
  MapLocalTableSetup(MapLocalTool.MySettingsPanel settingsPanel, MapLocalTool tool) {
  }

  @Override
  public final void layout(JTable table) {
    ColumnLayoutUtils.sizeColumns(table, new int[]{ 1, 2 }, 5);
  }
}
