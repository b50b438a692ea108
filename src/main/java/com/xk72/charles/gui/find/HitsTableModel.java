/*
 * Table model behind the search results, with one row per hit in list order and columns for
 * number, node, part and start time. setHits swaps in a new list and fires a full data change so
 * the table redraws.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.model.TimedItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class HitsTableModel extends AbstractTableModel {
   private static final String DATE_FORMAT = "dd MMM yyyy HH:mm:ss.S";
   private List<SearchHit> hits;

   public HitsTableModel() {
      this.hits = new ArrayList<>();
   }

   public HitsTableModel(List<SearchHit> hits) {
      // Keeps the given list itself, so later changes to that list show in the table without any
      // change event.
      this.hits = hits;
   }

   public void setHits(List<SearchHit> hits) {
      this.hits = hits;
      this.fireTableDataChanged();
   }

   @Override
   public int getRowCount() {
      return this.hits.size();
   }

   @Override
   public int getColumnCount() {
      return 4;
   }

   @Override
   public Class<?> getColumnClass(int column) {
      switch(column) {
      case 0:
         return Integer.class;
      case 1:
      case 2:
      case 3:
         return String.class;
      default:
         return null;
      }
   }

   @Override
   public String getColumnName(int column) {
      switch(column) {
      case 0:
         return "#";
      case 1:
         return "URL";
      case 2:
         return "Where";
      case 3:
         return "Time";
      default:
         return null;
      }
   }

   @Override
   public Object getValueAt(int row, int column) {
      SearchHit hit = this.hits.get(row);
      switch(column) {
      // Column -1 is not a visible column; it returns the SearchHit itself, for code that needs
      // the hit behind a row.
      case -1:
         return hit;
      case 0:
         // Row numbers start at one and follow the model's order, not any sort applied in the
         // view.
         return new Integer(row + 1);
      case 1:
         return hit.getNode().toString();
      case 2:
         return hit.toString();
      case 3:
         if (hit.getNode() instanceof TimedItem) {
            return (new SimpleDateFormat(DATE_FORMAT)).format(((TimedItem)hit.getNode()).getStartTime());
         }

         return "-";
      default:
         return null;
      }
   }
}
