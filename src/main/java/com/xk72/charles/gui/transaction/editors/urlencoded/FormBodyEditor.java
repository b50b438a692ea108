/*
 * Shows an urlencoded POST body as a name/value table and, in editable mode, writes the table back
 * as the body with a form Content-Type. parse decodes the body into a UrlEncodedParser and binds
 * it to the table model. canDeselect commits the open cell edit and serializes the parser.
 * Editable mode adds an up/down panel below the table and also accepts POST requests that have no
 * body.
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
 * Form view of a POST body that, when editable, lets the user edit name/value pairs and writes them
 * back as the body.
 */
public final class FormBodyEditor extends AbstractScrollPaneTransactionViewer {
   private final JPanel panel = new JPanel();
   private final JTable table;
   private Transaction transaction;
   private int index;
   private UrlEncodedParser parser;
   /**
    * Fixed at construction; it drives cell editing, the extra button panel, what accepts admits
    * and whether anything is written back.
    */
   private final boolean editable;

   /**
    * Not editable, the table only shows the fields and nothing is written back.
    */
   public FormBodyEditor(boolean editable) {
      this.editable = editable;
      panel.setLayout(new BorderLayout());

      // The base class's component sits in the centre of the panel that getComponent returns.
      panel.add(super.getComponent(), BorderLayout.CENTER);

      table = new MemoryJTable("URLEncodedBodyEditor.TABLE_COLUMN_STATES") {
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
      return "Form";
   }

   @Override
   public boolean accepts(Transaction transaction, int index) {
      // Only POST, in any letter case; a body is required unless the editor is editable, so it can
      // create one on an empty request.
      if ((transaction.getMethod() != null) && (transaction.getMethod().equalsIgnoreCase("POST")) && (editable || hasBody(transaction, index))) {
         Fields headers = getHeaders(transaction, index);
         // Missing headers or a missing Content-Type count as form data; otherwise the type must
         // equal one of the two strings exactly.
         if (headers != null) {
            String type = ContentHeaders.getContentType(headers);
            if ((type == null) || (type.equals("application/x-www-form-urlencoded")) || (type.equals("application/x-www-urlencoded")))
               return true;
            else
               return false;
         } else
            return true;
      }
      return false;
   }

   @Override
   public ScrollPaneContent parse(Transaction transaction, int index) {
      this.transaction = transaction;
      this.index = index;

      Fields headers = getHeaders(transaction, index);
      byte[] body = getBody(transaction, index);
      // A missing body parses as the empty string, giving an empty table; the charset from the
      // headers is handed to the parser.
      String s = body == null ? "" : new String(body);

      parser = new UrlEncodedParser(s, ContentHeaders.getCharset(headers));
      table.setModel(new EditableURLEncodedParserTableModel(parser));

      return new ScrollPaneContent(table);
   }

   @Override
   public void clear() {
      super.clear();
      // With no transaction, canDeselect writes nothing back.
      transaction = null;
   }

   @Override
   public boolean canDeselect() {
      if (!super.canDeselect())
         return false;
      ColumnLayoutUtils.stopEditing(table);

      if (transaction != null && editable) {
         String contents = parser.toString();

         // An empty form leaves the body null instead of an empty array.
         byte[] body = null;
         if (contents.length() > 0)
            body = contents.getBytes();
         setBody(transaction, index, body);

         Fields headers = getHeaders(transaction, index);
         // Removing first leaves a single Content-Type field, replacing any earlier value.
         headers.removeField("Content-Type");
         headers.addField("Content-Type", "application/x-www-form-urlencoded");
      }
      return true;
   }
}
