/*
 * Help window whose packed hook caps its height at 450 pixels, keeping the packed width, and then
 * centres it over the settings dialog of its help action.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.PackAwareJDialog;

import java.awt.Dialog;

class HelpDialog extends PackAwareJDialog {
  final HelpAction helpAction;

  HelpDialog(HelpAction helpAction, Dialog parent, String title) {
    super(parent, title);
    this.helpAction = helpAction;
  }

  protected void packed() {
    if (getHeight() > 450) {
      setSize(getWidth(), 450);
    }

    setLocationRelativeTo(helpAction.settingsDialog);
  }

}
