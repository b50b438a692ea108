package com.xk72.charles.gui.lib;

import com.xk72.charles.lib.Enableable;

/**
 * Rows whose first column is a tick that switches the row on and off; the other columns are text.
 */
public abstract class EnabledRowsTableModel<T extends Enableable> extends AbstractRowsTableModel<T> {
  private final String[] columnNames;

  /**
   * The first name heads the tick column. The column count is the number of names, so a subclass
   * passes one name for every column, including the tick.
   */
  protected EnabledRowsTableModel(String... columnNames) {
    this.columnNames = columnNames;
  }

  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return column == 0 ? Boolean.class : String.class;
  }

  @Override
  public boolean isCellEditable(int row, int column) {
    return column == 0;
  }

  public final Object getValueAt(int row, int column) {
    T value = rows.get(row);
    return column == 0 ? Boolean.valueOf(value.isEnabled()) : getText(value, column);
  }

  /** The text of a column after the tick. */
  protected abstract Object getText(T row, int column);

  @Override
  public void setValueAt(Object value, int row, int column) {
    // Only column 0 is editable, so the value is expected to be the tick's Boolean. A null or any
    // other type throws here.
    rows.get(row).setEnabled(((Boolean) value).booleanValue());
    setDirty();
    fireTableCellUpdated(row, column);
  }
}
