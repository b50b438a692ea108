/*
 * Two-column table model of the name/value pairs taken from a UrlEncodedParser, with every cell
 * editable and new rows created as empty pairs. The form and query editors turn the parser back
 * into text with toString when the user leaves.
 */
package com.xk72.charles.gui.transaction.editors.urlencoded;

import com.xk72.charles.gui.lib.AbstractRowsTableModel;
import com.xk72.charles.lib.NameValuePair;
import com.xk72.charles.lib.UrlEncodedParser;

class EditableURLEncodedParserTableModel extends AbstractRowsTableModel<NameValuePair> {

   public EditableURLEncodedParserTableModel(UrlEncodedParser parser) {
      super(parser.getPairs());
   }

   @Override
   public int getColumnCount() {
      return 2;
   }

   @Override
   public Class<?> getColumnClass(int column) {
      return String.class;
   }

   @Override
   public String getColumnName(int column) {
      if (column == 0)
         return "Name";
      else
         return "Value";
   }

   @Override
   public Object getValueAt(int row, int column) {
      NameValuePair pair = getRowAt(row);

      // Any column other than 0 reads the value.
      if (column == 0)
         return pair.getName();
      else
         return pair.getValue();
   }

   @Override
   public boolean isCellEditable(int row, int column) {
      return true;
   }

   @Override
   public void setValueAt(Object value, int row, int column) {
      NameValuePair pair = getRowAt(row);
      // A row index with no pair is ignored rather than failing.
      if (pair == null)
         return;

      if (column == 0)
         pair.setName((String)value);
      else if (column == 1)
         pair.setValue((String)value);
   }

   @Override
   public NameValuePair newRow() {
      return new NameValuePair();
   }
}
