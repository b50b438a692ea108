/*
 * Action that disposes the help dialog it was given at construction each time it fires, closing
 * that window and releasing its native resources.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JDialog;

class CloseHelpAction extends AbstractAction {
  final HelpAction helpAction;
  final JDialog helpDialog;

  CloseHelpAction(HelpAction helpAction, JDialog helpDialog) {
    this.helpAction = helpAction;
    this.helpDialog = helpDialog;
  }

  public void actionPerformed(ActionEvent e) {
    helpDialog.dispose();
  }
}
