package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Static helpers that size table columns.
 */
public class ColumnLayoutUtils {
  private ColumnLayoutUtils() {
  }

  public static void configureTable(JTable table) {
    // Dragging a column's edge resizes only the columns to its right.
    table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    table.getTableHeader().setReorderingAllowed(true);
  }

  public static void setColumnsResizable(JTable table, boolean resizable) {
    TableColumnModel cm = table.getColumnModel();
    for (int i = 0; i < cm.getColumnCount(); i++) {
      cm.getColumn(i).setResizable(resizable);
    }
  }

  /**
   * Sets only the preferred width. An out-of-range column is ignored, and the column's minimum and
   * maximum still apply.
   */
  public static void setColumnWidth(JTable table, int column, int width) {
    if (column < table.getColumnCount()) {
      table.getColumnModel().getColumn(column).setPreferredWidth(width);
    }
  }

  /**
   * Sizes the column to the width of the text plus margin on each side; when fixed it cannot be
   * made wider or narrower.
   */
  public static void fitColumnToText(JTable table, int column, int margin, String text, boolean fixed) {
    if (column >= table.getColumnCount()) {
      return;
    }
    FontMetrics fm = table.getFontMetrics(table.getFont());
    // Never narrower than the header. Text 60 px, header 80 px and margin 4 give 88 px.
    int width = Math.max(fm.stringWidth(text), headerWidth(table, column)) + 2 * margin;
    TableColumn tc = table.getColumnModel().getColumn(column);
    tc.setPreferredWidth(width);
    // Equal minimum and maximum stop the user resizing the column.
    if (fixed) {
      tc.setMinWidth(width);
      tc.setMaxWidth(width);
    }
  }

  /**
   * Shares the width that the other columns leave free among the given columns in the given
   * proportions.
   */
  public static void distributeColumnWidths(JTable table, int[] columns, float[] fractions) {
    TableColumnModel cm = table.getColumnModel();
    // The width of the parent, usually the scroll pane's viewport, or the table's own width when
    // it has none.
    int total = table.getParent() != null ? table.getParent().getWidth() : table.getWidth();
    for (int i = 0; i < cm.getColumnCount(); i++) {
      // Unlisted columns are matched by model index and keep their preferred widths.
      if (indexOf(columns, cm.getColumn(i).getModelIndex()) < 0) {
        total -= cm.getColumn(i).getPreferredWidth();
      }
    }
    // At least 100 px for each listed column. With 2 columns and 150 px free, total is 200.
    // fractions[i] goes with columns[i], and each width is truncated.
    total = Math.max(total, 100 * columns.length);
    for (int i = 0; i < columns.length; i++) {
      setColumnWidth(table, columns[i], (int) (total * fractions[i]));
    }
  }

  /**
   * The column takes the width that the others leave free; they keep their widths at least, as the
   * table shares out a shortfall in proportion to the preferred widths.
   */
  public static void expandColumn(JTable table, int column) {
    if (column < table.getColumnCount()) {
      for (int i = 0; i < table.getColumnCount(); i++) {
        TableColumn other = table.getColumnModel().getColumn(i);
        if (i != column) {
          // Each other column's current width becomes its minimum, so a shortfall comes out of the
          // expanded column only.
          other.setMinWidth(other.getPreferredWidth());
        }
      }
      // 32767 px, so this column takes whatever width is free.
      table.getColumnModel().getColumn(column).setPreferredWidth(Short.MAX_VALUE);
    }
  }

  /**
   * The width that the header and the cells of the column need.
   */
  public static int getColumnWidth(JTable table, int column) {
    int width = headerWidth(table, column);
    // Renders every row, so the cost grows with the row count.
    for (int row = 0; row < table.getRowCount(); row++) {
      TableCellRenderer renderer = table.getCellRenderer(row, column);
      Component c = table.prepareRenderer(renderer, row, column);
      width = Math.max(width, c.getPreferredSize().width);
    }
    return width;
  }

  public static void sizeColumns(JTable table) {
    for (int i = 0; i < table.getColumnCount(); i++) {
      // Adds the cell spacing on each side.
      setColumnWidth(table, i, getColumnWidth(table, i) + 2 * table.getIntercellSpacing().width);
    }
  }

  public static void sizeColumns(JTable table, int[] columns, int margin) {
    for (int column : columns) {
      if (column < table.getColumnCount()) {
        setColumnWidth(table, column, getColumnWidth(table, column) + 2 * margin);
      }
    }
  }

  /**
   * Ends an edit in progress in the table, keeping its value.
   */
  public static void stopEditing(Container table) {
    // Does nothing for a non-table or when no edit is in progress. The editor may refuse to stop
    // when its value is invalid, and the edit then goes on.
    if (table instanceof JTable && ((JTable) table).isEditing()) {
      ((JTable) table).getCellEditor().stopCellEditing();
    }
  }

  private static int headerWidth(JTable table, int column) {
    TableColumn tc = table.getColumnModel().getColumn(column);
    // The column's own header renderer comes first, then the table header's default. A table
    // without a header gives 0.
    TableCellRenderer renderer = tc.getHeaderRenderer() != null ? tc.getHeaderRenderer() : table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
    if (renderer == null) {
      return 0;
    }
    // Row -1 asks for the header.
    return renderer.getTableCellRendererComponent(table, tc.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
  }

  private static int indexOf(int[] values, int value) {
    for (int i = 0; i < values.length; i++) {
      if (values[i] == value) {
        return i;
      }
    }
    // -1 when the value is absent.
    return -1;
  }
}
