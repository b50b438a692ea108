/*
 * Shows the parts of a transaction's URL and request line as a two-column name/value table whose
 * values can be edited in place. Each parse builds a new table over a URLTableModel bound to that
 * transaction. The model writes every edit straight into the transaction, then keeps the Host
 * header and the request line of the request headers in step. canDeselect only stops any cell edit
 * in progress, so the last typed value is written.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.TableColumnSupport;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public final class URLEditor extends AbstractScrollPaneTransactionViewer {
  /**
   * Replaced on every parse. It holds the table that canDeselect must stop editing.
   */
  private JTable table;

  @Override
  public final String getTitle() {
    return "URL";
  }

  @Override
  public final int getPriority() {
    return 4;
  }

  @Override
  public final boolean accepts(Transaction transaction, int flags) {
    return true;
  }

  @Override
  public final ScrollPaneContent parse(Transaction transaction, int flags) {
    // A new table is built for each transaction. Column 0 gets a fitted width and column 1 expands
    // to take the rest.
    table = new MemoryJTable(new URLTableModel(transaction), "URLEditor.TABLE_COLUMN_STATES") {
      @Override
      protected void layoutColumns() {
        ColumnLayoutUtils.sizeColumns(this, new int[] { 0 }, 5);
        ColumnLayoutUtils.expandColumn(this, 1);
      }
    };
    ColumnLayoutUtils.configureTable(table);
    TableColumnSupport.configureTable(table);
    return new ScrollPaneContent(table);
  }

  @Override
  public final boolean canDeselect() {
    if(!super.canDeselect()) return false;
    ColumnLayoutUtils.stopEditing(table);
    return true;
  }

  static class URLTableModel extends AbstractTableModel {
    private final Transaction transaction;
    /**
     * Row order here must match the case numbers in getValueAt and setValueAt, so a new row needs
     * an entry in all three places.
     */
    private static final String[] FIELD_NAMES = {"Method", "Protocol", "Host", "Port", "Path", "Query", "Version"};

    public URLTableModel(Transaction transaction) {
      this.transaction = transaction;
    }

    @Override
    public int getColumnCount() {
      return 2;
    }


    @Override
    public Class<?> getColumnClass(int columnIndex) {
      return String.class;
    }

    @Override
    public String getColumnName(int column) {
      if (column == 0) return "Name";
      return "Value";
    }

    @Override
    public int getRowCount() {
      return FIELD_NAMES.length;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
      // Column 0 shows the row's field name; column 1 reads the value from the transaction.
      if (columnIndex == 0) return FIELD_NAMES[rowIndex];
      switch (rowIndex) {
        case 0:
          return transaction.getMethod();
        case 1:
          return transaction.getProtocol();
        case 2:
          return transaction.getHost();
        case 3:
          // A port of -1 is shown as an empty cell.
          if (transaction.getPort() != -1) {
            return "" + transaction.getPort();
          } else {
            return "";
          }
        case 4:
          return transaction.getPath();
        case 5:
          return transaction.getQuery();
        case 6:
          return transaction.getProtocolVersion();
      }
      return null;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
      // Only the value column is editable; the names are fixed.
      if (column == 1) return true;
      return false;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
      // The value is cast to String, matching the String class that getColumnClass declares for
      // every column.
      String s = (String) value;
      switch (row) {
        case 0:
          transaction.setMethod(s);
          break;
        case 1:
          transaction.setProtocol(s);
          break;
        case 2:
          transaction.setHost(s);
          updateHostHeader();
          break;
        case 3:
          // For example, "8080" sets port 8080, while "" or "abc" fails to parse and sets -1. A
          // port of -1 shows as empty and leaves the port out of the Host header.
          try {
            int port = Integer.parseInt(s);
            transaction.setPort(port);
          } catch (NumberFormatException e) {
            transaction.setPort(-1);
          }
          updateHostHeader();
          break;
        case 4:
          transaction.setPath(s);
          break;
        case 5:
          // An empty query is stored as null instead of "".
          if (s.length() > 0) {
            transaction.setQuery(s);
          } else {
            transaction.setQuery(null);
          }
          break;
        case 6:
          transaction.setProtocolVersion(s);
          break;
      }
      // Runs after every edit, including host and port edits that do not appear in the request
      // line.
      updateRequestLine();
    }

    /**
     * Keeps the request line of the headers in step with method, path, query and version, as the
     * raw editor reads them back from it.
     */
    private void updateRequestLine() {
      // Only an existing first line of HttpFields request headers is rewritten. For example,
      // method POST, file /a?b and version HTTP/1.1 give "POST /a?b HTTP/1.1".
      if (transaction.getRequestHeader() instanceof HttpFields && ((HttpFields) transaction.getRequestHeader()).getFirstLine() != null) {
        ((HttpFields) transaction.getRequestHeader()).setFirstLine(transaction.getMethod() + " " + transaction.getFile() + " " + transaction.getProtocolVersion());
      }
    }

    private void updateHostHeader() {
      Fields headers = transaction.getRequestHeader();
      if (headers != null) {
        // The Host header is updated only if it already exists. Host "h" with port 8080 gives
        // "h:8080", and with port -1 it gives "h".
        if (headers.getField("Host") != null) {
          headers.setField("Host", transaction.getHost() + (transaction.getPort() != -1 ? ":" + transaction.getPort() : ""));
        }
      }
    }
  }
}
