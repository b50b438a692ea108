/*
 * Reads the find dialog's current settings into a SearchOptions object, then opens a results
 * window that runs the search, and finally hides the find dialog. Empty search text is refused
 * with a message before any options or windows are built.
 */
package com.xk72.charles.gui.find;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class FindDialogSearchListener implements ActionListener {
   private CharlesFrame frame;
   private FindDialog dialog;

   FindDialogSearchListener(FindDialog dialog, CharlesFrame frame) {
      this.dialog = dialog;
      this.frame = frame;
   }

   @Override
   public final void actionPerformed(ActionEvent event) {
      // an empty text would match at every position without end
      if (this.dialog.input.getText().isEmpty()) {
         ExtendedJOptionPane.showMessage(this.dialog, "Enter the text to find.", "Find", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      SearchOptions options = new SearchOptions();
      options.setText(this.dialog.input.getText());
      options.setCaseSensitive(this.dialog.caseSensitive.isSelected());
      options.setWholeWords(this.dialog.wholeWords.isSelected());
      // Bit mask of the selected places to search
      // Bits: 1 request header, 2 request body, 4 response header, 8 response body; all four
      // checked gives 15.
      int where = (this.dialog.whereRequestHeader.isSelected() ? 1 : 0)
            | (this.dialog.whereRequestBody.isSelected() ? 2 : 0)
            | (this.dialog.whereResponseHeader.isSelected() ? 4 : 0)
            | (this.dialog.whereResponseBody.isSelected() ? 8 : 0);
      options.setWhere(where);
      // The session choice gives scope 1, which searches the whole session of the selected window;
      // any other choice gives 2, which FindResultsDialog reads as the selected node only.
      options.setScope(this.dialog.scopeSession.isSelected() ? 1 : 2);
      (new FindResultsDialog(this.frame, options)).search();
      // The find dialog is hidden whether or not anything matched, because search() handles the
      // no-results case on its own.
      this.dialog.setVisible(false);
   }
}
