/*
 * Shows the request query string as a name/value table and, in editable mode, writes the edited
 * pairs back as the transaction's query. parse decodes the query with the request headers'
 * charset. canDeselect commits the open cell edit before serializing the parser. Editable mode
 * adds an up/down panel and accepts every transaction, so a query can be added where there was
 * none.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.ScrollPaneContent;
import com.xk72.charles.gui.lib.TableColumnSupport;
import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Editor, or read-only view, of the request query string as name/value pairs; the editor accepts
 * every transaction.
 */
public final class QueryStringBodyEditor extends AbstractScrollPaneTransactionViewer {
   private final JPanel panel = new JPanel();
   private final JTable table;
   private Transaction transaction;
   private UrlEncodedParser parser;
   /**
    * Decides cell editing, the button panel, what accepts admits and whether canDeselect writes
    * back.
    */
   private final boolean editable;

   /**
    * Not editable, the table only shows the fields and nothing is written back.
    */
   public QueryStringBodyEditor(boolean editable) {
      this.editable = editable;
      panel.setLayout(new BorderLayout());

      panel.add(super.getComponent(), BorderLayout.CENTER);

      table = new MemoryJTable("URLEncodedQueryEditor.TABLE_COLUMN_STATES") {
         @Override
         public boolean isCellEditable(int row, int column) {
            return editable;
         }

         @Override
         protected void layoutColumns() {
            ColumnLayoutUtils.sizeColumns(this, new int[] { 0 }, 5);
            ColumnLayoutUtils.expandColumn(this, 1);
         }
      };
      ColumnLayoutUtils.configureTable(table);
      TableColumnSupport.configureTable(table);

      if (editable) {
         JPanel upDownPanel = AddRemoveUpDownTableHelper.createUpDownPanel(table, SwingConstants.CENTER);
         panel.add(upDownPanel, BorderLayout.SOUTH);
      }
   }

   @Override
   public JComponent getComponent() {
      return panel;
   }

   @Override
   public String getTitle() {
      return "Query String";
   }

   @Override
   public int getPriority() {
      return 4;
   }

   /**
    * Bit 0 of index picks the request side: in view mode index 1 is accepted when a query exists,
    * and index 0 is not accepted.
    */
   @Override
   public boolean accepts(Transaction transaction, int index) {
      // The editor may add a query; the view shows the request's query when it has one.
      return editable || ((index & 1) != 0 && transaction.getQuery() != null);
   }

   @Override
   public ScrollPaneContent parse(Transaction transaction, int index) {
      this.transaction = transaction;

      String q = transaction.getQuery();
      // A missing query becomes the empty string, so the table starts empty.
      if (q == null)
         q = "";

      // The query belongs to the request, so its charset comes from the request headers.
      Fields headers = getHeaders(transaction, 1);
      // With no request headers the parser gets a null charset.
      parser = new UrlEncodedParser(q, headers != null ? ContentHeaders.getCharset(headers) : null);
      EditableURLEncodedParserTableModel model = new EditableURLEncodedParserTableModel(parser);
      table.setModel(model);

      return new ScrollPaneContent(table);
   }

   @Override
   public void clear() {
      super.clear();
      transaction = null;
      // Both are cleared, so canDeselect skips the write-back until the next parse.
      parser = null;
   }

   @Override
   public boolean canDeselect() {
      if (!super.canDeselect())
         return false;

      // Commits a cell edit in progress so the last typed value reaches the model before the
      // parser is serialized.
      ColumnLayoutUtils.stopEditing(table);

      if (transaction != null && editable) {
         String query = parser.toString();

         // An empty table removes the query by setting null rather than an empty string.
         if (query.length() > 0)
            transaction.setQuery(query);
         else
            transaction.setQuery(null);
      }
      return true;
   }
}
