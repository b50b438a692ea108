/*
 * Opens the find dialog. All instances share a single dialog, which is built on first use with the
 * main frame as its owner and then shown again on each later use.
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.find.FindDialog;
import com.xk72.charles.gui.lib.CharlesAction;

import java.awt.event.ActionEvent;

public class FindSessionAction extends CharlesAction{
   /**
    * The dialog is static, so it keeps its state between uses and across all instances of this
    * action.
    */
   private static FindDialog dialog;

   public FindSessionAction() {
      super("Find...", "Find text in the current Session");
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
      if(dialog == null) {
         dialog = new FindDialog(CharlesFrame.getFrame());
      }

      dialog.setVisible(true);
   }
}
