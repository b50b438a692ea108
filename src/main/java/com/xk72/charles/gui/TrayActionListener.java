/*
 * Show/hide handler for the first tray menu item: hides a frame that is visible in normal state,
 * and otherwise passes the click to the wrapped listener, which the tray supplies as its
 * bring-to-front action.
 */
package com.xk72.charles.gui;

import com.xk72.charles.macosx.MacOSXProxyManager;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class TrayActionListener implements ActionListener {
  private CharlesFrame frame;
  private ActionListener listener;

  TrayActionListener(CharlesFrame frame, ActionListener listener) {
    this.frame = frame;
    this.listener = listener;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // Not showing, iconified, or hidden at the Mac OS application level each count as not visible,
    // and any one sends the click to the wrapped listener.
    if (!frame.isShowing() || frame.getState() != Frame.NORMAL ||
        (MacOSXProxyManager.isSupported() && MacOSXProxyManager.getInstance().isApplicationHidden())) {
      listener.actionPerformed(e);
    }
    else {
      frame.setVisible(false);
    }
  }
}
