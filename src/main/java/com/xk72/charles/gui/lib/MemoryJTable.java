/*
 * Remembers a table's column widths and order in the user interface settings, one map per key.
 * restoreColumns runs when the table is shown and whenever the model's structure changes: it
 * applies the saved map, or calls layoutColumns when there is none. The store methods write the
 * current widths and positions back, and resetColumns clears them. With no CharlesContext,
 * config() is null and nothing is read or saved.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A table that remembers the widths and order of its columns under a key in the user interface
 * settings. Without remembered widths it lays the columns out with layoutColumns; a double click on
 * the header forgets them and lays out again.
 */
public class MemoryJTable extends JTable {
  private final String key;
  /**
   * True only while restoreColumns is sizing and moving columns.
   */
  boolean movingColumns;
  boolean resizingColumns;
  /**
   * Widths are kept under the header text and positions under "#" plus the header text; a "Host"
   * column 120 wide at index 2 gives "Host"=120 and "#Host"=2. Null when nothing is remembered.
   */
  Map<String, Integer> columnStates;

  public MemoryJTable(String key) {
    this.key = key;
    getTableHeader().addMouseListener(new MemoryJTableMouseListener(this));
    getColumnModel().addColumnModelListener(new MemoryJTableColumnModelListener(this));
  }

  public MemoryJTable(TableModel model, String key) {
    this(key);
    setModel(model);
  }

  /**
   * Sets the column widths when nothing is remembered. Subclasses size their own columns.
   */
  protected void layoutColumns() {
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    super.tableChanged(e);
    // A null event or a header-row event means the columns may have been rebuilt, so the saved
    // state is applied again.
    if (e == null || e.getFirstRow() == TableModelEvent.HEADER_ROW) {
      restoreColumns();
    }
  }

  @Override
  public void addNotify() {
    super.addNotify();
    restoreColumns();
  }

  @SuppressWarnings("unchecked")
  private void restoreColumns() {
    if (key == null || getColumnModel() == null) {
      return;
    }
    TableColumnModel cm = getColumnModel();
    for (int i = 0; i < cm.getColumnCount(); i++) {
      TableColumn column = cm.getColumn(i);
      // Drops the column's earlier width listener so that repeated restores leave one per column.
      column.removePropertyChangeListener(findWidthListener(column));
      column.addPropertyChangeListener(new ColumnWidthListener(this, column));
    }
    Object saved = config() != null ? config().getProperty(key) : null;
    // The settings map is copied, so changes made here reach the settings only through
    // storeColumnStates.
    columnStates = saved instanceof Map ? new HashMap<String, Integer>((Map<String, Integer>) saved) : null;
    if (columnStates == null) {
      layoutColumns();
      return;
    }
    movingColumns = true;
    try {
      for (int i = 0; i < cm.getColumnCount(); i++) {
        TableColumn column = cm.getColumn(i);
        Integer width = columnStates.get(String.valueOf(column.getHeaderValue()));
        if (width != null) {
          column.setPreferredWidth(width);
        }
        Integer position = columnStates.get("#" + column.getHeaderValue());
        // Positions saved for a table that had more columns than it has now are skipped.
        if (position != null && position != i && position < cm.getColumnCount()) {
          moveColumn(i, position);
        }
      }
    }
    finally {
      movingColumns = false;
    }
  }

  private static java.beans.PropertyChangeListener findWidthListener(TableColumn column) {
    for (java.beans.PropertyChangeListener l : column.getPropertyChangeListeners()) {
      if (l instanceof ColumnWidthListener) {
        return l;
      }
    }
    return null;
  }

  void createColumnStates() {
    columnStates = new HashMap<String, Integer>();
    TableColumnModel cm = getColumnModel();
    for (int i = 0; i < cm.getColumnCount(); i++) {
      columnStates.put(String.valueOf(cm.getColumn(i).getHeaderValue()), cm.getColumn(i).getWidth());
    }
  }

  void storeColumnWidth(TableColumn column) {
    columnStates.put(String.valueOf(column.getHeaderValue()), column.getWidth());
    storeColumnStates();
  }

  void storeColumnStates() {
    if (columnStates == null) {
      createColumnStates();
    }
    TableColumnModel cm = getColumnModel();
    for (int i = 0; i < cm.getColumnCount(); i++) {
      columnStates.put("#" + cm.getColumn(i).getHeaderValue(), i);
    }
    if (config() != null) {
      // A copy is stored, so later edits to columnStates don't change the saved value until the
      // next store.
      config().setProperty(key, new HashMap<String, Integer>(columnStates));
    }
  }

  /**
   * Forgets the remembered columns and lays them out again.
   */
  void resetColumns() {
    columnStates = null;
    if (config() != null) {
      config().setProperty(key, null);
    }
    layoutColumns();
  }

  private static com.xk72.charles.config.UserInterfaceConfiguration config() {
    CharlesContext ctx = CharlesContext.getInstance();
    return ctx != null ? ctx.getConfiguration().getUserInterfaceConfiguration() : null;
  }
}
