package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * A double-click on a hit selects its node in the session window, then shows the match in the
 * viewer once the selection has been made.
 */
final class HitsMouseListener extends MouseAdapter {
   private final FindResultsDialog dialog;
   private final CharlesFrame frame;

   HitsMouseListener(FindResultsDialog dialog, CharlesFrame frame) {
      this.dialog = dialog;
      this.frame = frame;
   }

   @Override
   public void mouseClicked(MouseEvent e) {
      // The row is -1 when the click is below the last row.
      int row = dialog.table.rowAtPoint(e.getPoint());
      if (e.getClickCount() != 2 || row < 0) {
         return;
      }
      // Asks column -1 for the whole row. The cast needs the model to return the row's SearchHit
      // there.
      final SearchHit hit = (SearchHit) dialog.table.getModel().getValueAt(row, -1);
      dialog.sessionFrame.select(hit);
      // Deferred until the events from the selection have been handled, so the view now shows the
      // hit's node. Views other than a transaction viewer ignore the hit.
      SwingUtilities.invokeLater(() -> {
         AbstractViewFrame view = dialog.sessionFrame.getCurrentViewPanel();
         if (view instanceof TransactionViewFrame) {
            ((TransactionViewFrame) view).showFindResult(hit);
         }
      });
   }
}
