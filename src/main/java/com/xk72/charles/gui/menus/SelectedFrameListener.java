/*
 * Enables the recording item only while a session frame is selected, so Start Recording has a
 * session to use. While a recording session exists it ignores frame changes and leaves the item's
 * state to the recording session listener.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;

final class SelectedFrameListener implements PropertyChangeListener {
  private JCheckBoxMenuItem menuItem;

  SelectedFrameListener(ProxyMenu proxyMenu, JCheckBoxMenuItem recordingMenuItem) {
    this.menuItem = recordingMenuItem;
  }

  public final void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("selectedFrame") && CharlesContext.getInstance().getProxyManager().getRecordingSession() == null) {
      JComponent frame;
      if ((frame = (JComponent) e.getNewValue()) != null && frame instanceof SessionFrame) {
        menuItem.setEnabled(true);
      }
      else {
        menuItem.setEnabled(false);
      }
    }
  }
}
