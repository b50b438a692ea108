/*
 * Window that lists every text match from one search, with one row per hit. The constructor picks
 * the search root from the frame's selected window and the scope option, then builds the searcher,
 * the sortable table and the layout. search() runs the searcher, and it either fills the table and
 * shows the window or reports no results and disposes it. The Search Again button calls search()
 * again with the same options, so the list picks up any content added since the last run.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.ColumnLayoutUtils;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.charles.gui.lib.MemoryJTable;
import com.xk72.charles.gui.lib.TableSorter;
import com.xk72.charles.gui.lib.TableUtils;
import com.xk72.charles.gui.session.AbstractSessionFrame;
import com.xk72.charles.model.ModelNode;

import java.awt.Container;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class FindResultsDialog extends JDialog {
   private HitSearcher searcher;
   AbstractSessionFrame sessionFrame;
   private ModelNode root;
   JTable table;
   private HitsTableModel hitsTableModel;

   public FindResultsDialog(CharlesFrame frame, SearchOptions options) {
      super(frame, "Search Results");
      // Only a session window supplies a root; for any other kind of selected window, root stays
      // null.
      if (frame.getSelectedFrame() instanceof AbstractSessionFrame) {
         this.sessionFrame = (AbstractSessionFrame)frame.getSelectedFrame();
         if (options.getScope() == 1) {
            this.root = this.sessionFrame.getSession();
         } else {
            this.root = this.sessionFrame.getSelectedModelNode();
         }
      }

      // With no root, the dialog is disposed at once and searcher stays null, which search() then
      // treats as an empty result.
      if (this.root == null) {
         this.dispose();
      } else {
         this.searcher = new HitSearcher(options, this.root);
         this.hitsTableModel = new HitsTableModel();
         TableSorter sorter = new TableSorter(this.hitsTableModel);
         this.table = new MemoryJTable(sorter, "FindResultsDialog.TABLE_COLUMN_STATES2") {
            @Override
            protected void layoutColumns() {
               // Column 1 is the URL column of HitsTableModel, so it gets the widest starting
               // width.
               ColumnLayoutUtils.setColumnWidth(this, 1, 300);
               TableUtils.setColumnMargin(this, 0, 5);
            }
         };
         sorter.addMouseListenerToHeaderInTable(this.table);
         this.table.addMouseListener(new HitsMouseListener(this, frame));
         JButton searchAgainButton = new JButton("Search Again");
         Container contentPane = this.getContentPane();
         contentPane.setLayout(new MigLayout("wrap,fill", "[fill]"));
         contentPane.add(new JLabel("Text to find:"), "split 3, span, grow 0");
         contentPane.add(new JLabel(options.getText()));
         contentPane.add(searchAgainButton, "tag ok");
         contentPane.add(new JScrollPane(this.table), "growx");
         this.pack();
         // Places the dialog 20 pixels right of and below the main frame's top-left corner.
         this.setLocation((int)frame.getLocation().getX() + 20, (int)frame.getLocation().getY() + 20);
         searchAgainButton.addActionListener(new FindResultsSearchListener(this));
         // DISPOSE_ON_CLOSE, so closing releases the dialog instead of just hiding it.
         this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         AddRemoveTableHelper.bindEscapeAndEnter(this);
      }
   }

   public void search() {
      List hits;
      // Each run rebuilds the hit list; if a rerun finds nothing, or there was nothing to search
      // (no session window, or no selected node), the message shows and this window is disposed.
      if (this.searcher == null || (hits = this.searcher.findHits()).isEmpty()) {
         ExtendedJOptionPane.showMessage(this.getOwner(), "No results found.", "Search Results", JOptionPane.INFORMATION_MESSAGE);
         this.dispose();
      } else {
         // The hits are sorted before they go to the model, so the row numbers in column 0 follow
         // this order.
         Collections.sort(hits, new HitComparator((byte)0));
         this.hitsTableModel.setHits(hits);
         this.setVisible(true);
      }
   }
}
