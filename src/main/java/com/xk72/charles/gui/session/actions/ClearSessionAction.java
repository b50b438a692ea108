/*
 * Asks the user to confirm before a session's transactions are cleared, but only when the
 * user-interface configuration says to prompt, and then hands the work to the subclass's clear().
 */
package com.xk72.charles.gui.session.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public abstract class ClearSessionAction extends AbstractAction{
   public ClearSessionAction() {
      super("Clear Session");
   }

   @Override
   public void actionPerformed(ActionEvent actionEvent) {
      boolean confirm;
      if(CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().isPromptToClearSession()) {
         Object[] options = new Object[]{"Clear", "Cancel"};
         // Only the first option, "Clear" at index 0, confirms. Choosing Cancel or closing the
         // dialog gives any other result and leaves the session untouched.
         confirm = ExtendedJOptionPane.showOptionDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), "Are you sure that you want to CLEAR all of the transactions from \"" + this.getTitle() + "\"?", "Clear Session", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]) == 0;
      } else {
         confirm = true;
      }

      if(confirm) {
         this.clear();
      }

   }

   protected abstract void clear();

   /**
    * Supplies the name that is quoted inside the confirmation message.
    */
   protected abstract String getTitle();
}
