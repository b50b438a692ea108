/*
 * Swing action that hides the find dialog it belongs to when triggered, leaving the dialog in
 * place for the next opening.
 */
package com.xk72.charles.gui.find;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FindDialog$1 extends AbstractAction {
   final FindDialog dialog;

   FindDialog$1(FindDialog dialog) {
      this.dialog = dialog;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      this.dialog.setVisible(false);
   }
}
