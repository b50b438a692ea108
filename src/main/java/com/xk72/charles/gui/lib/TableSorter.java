/*
 * Keeps a list that maps each view row to a model row. The list is rebuilt whenever the model
 * changes or a header is clicked, and the change is then refired so the table repaints. Values are
 * read through the map, and modelIndex turns a view row back into a model row.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a table model sorted by the column whose header was clicked last; a second
 * click on the same header reverses the order. Column -1 passes through to the model.
 */
public class TableSorter extends AbstractTableModel {
  private final TableModel model;
  private final List<Integer> rows = new ArrayList<Integer>();
  /**
   * -1 means unsorted: rows show in model order.
   */
  private int sortColumn = -1;
  private boolean ascending = true;

  public TableSorter(TableModel model) {
    this.model = model;
    // A structure change is passed on as such so that the table rebuilds its columns; any other
    // change becomes a full data change, since the order may have moved.
    model.addTableModelListener(e -> {
      sort();
      if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
        fireTableStructureChanged();
      }
      else {
        fireTableDataChanged();
      }
    });
    sort();
  }

  public void addMouseListenerToHeaderInTable(final JTable table) {
    table.getTableHeader().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        int column = table.convertColumnIndexToModel(table.getColumnModel().getColumnIndexAtX(e.getX()));
        // Only the first click of a sequence counts, and a click beside all columns (-1) is
        // ignored.
        if (e.getClickCount() == 1 && column >= 0) {
          // A new column starts ascending; clicking column 2 twice gives ascending, then
          // descending.
          ascending = column != sortColumn || !ascending;
          sortColumn = column;
          sort();
          fireTableDataChanged();
        }
      }
    });
  }

  /**
   * The model's row shown at the view row.
   */
  public int modelIndex(int row) {
    return rows.get(row);
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private synchronized void sort() {
    rows.clear();
    for (int i = 0; i < model.getRowCount(); i++) {
      rows.add(i);
    }
    if (sortColumn >= 0) {
      Comparator<Integer> c = (a, b) -> {
        Object x = model.getValueAt(a, sortColumn);
        Object y = model.getValueAt(b, sortColumn);
        if (x == null || y == null) {
          // Nulls sort first.
          return x == null ? (y == null ? 0 : -1) : 1;
        }
        // Comparables of the same class use their own order; mixed or other values compare by
        // text, so "10" sorts before "9".
        return x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
      };
      Collections.sort(rows, ascending ? c : c.reversed());
    }
  }

  public int getRowCount() {
    return rows.size();
  }

  public int getColumnCount() {
    return model.getColumnCount();
  }

  @Override
  public String getColumnName(int column) {
    return model.getColumnName(column);
  }

  @Override
  public Class<?> getColumnClass(int column) {
    return model.getColumnClass(column);
  }

  public Object getValueAt(int row, int column) {
    return model.getValueAt(rows.get(row), column);
  }
}
