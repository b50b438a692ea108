package com.xk72.charles.gui.lib;

import javax.swing.JTable;

/**
 * Static helpers for single table columns.
 */
public class TableUtils {
  private TableUtils() {
  }

  /**
   * Sizes the column to what its header and cells need, plus the margin on each side.
   */
  public static void setColumnMargin(JTable table, int column, int margin) {
    ColumnLayoutUtils.sizeColumns(table, new int[] { column }, margin);
  }
}
