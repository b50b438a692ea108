/*
 * Reflects the proxy manager's recording session on the recording item. A new session checks and
 * enables the item, labels it with its session frame's name and listens for renames of that frame.
 * Clearing the session unchecks the item, resets the label, and enables it only if a session frame
 * is selected.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.SwitchableView;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class RecordingSessionListener implements PropertyChangeListener {
  private JCheckBoxMenuItem menuItem;
  private CharlesFrame frame;

  RecordingSessionListener(ProxyMenu proxyMenu, JCheckBoxMenuItem recordingMenuItem, CharlesFrame frame) {
    this.menuItem = recordingMenuItem;
    this.frame = frame;
  }

  public final void propertyChange(PropertyChangeEvent e) {
    if (e.getPropertyName().equals("recordingSession")) {
      Session session;
      SessionFrame sessionFrame;
      // Stops listening to the previous session's frame, so renaming a session that is no longer
      // recording cannot change the label.
      if ((session = (Session) e.getOldValue()) != null && (sessionFrame = frame.findSessionFrame(session)) != null) {
        sessionFrame.removePropertyChangeListener("name", this);
      }
      if (e.getNewValue() != null) {
        menuItem.setSelected(true);
        menuItem.setEnabled(true);
        session = (Session) e.getNewValue();
        SessionFrame sf;
        if ((sf = frame.findSessionFrame(session)) != null) {
          menuItem.setText("Recording (" + sf.getName() + ")");
          sf.addPropertyChangeListener("name", this);
        }
      }
      else {
        menuItem.setSelected(false);
        SwitchableView selectedFrame;
        if ((selectedFrame = frame.getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
          menuItem.setEnabled(true);
        }
        else {
          menuItem.setEnabled(false);
        }
        menuItem.setText("Start Recording");
      }
    }
    else if (e.getPropertyName().equals("name")) {
      // Fired by the session frame registered above; renaming a frame from "A" to "B" makes the
      // label "Recording (B)".
      menuItem.setText("Recording (" + e.getNewValue() + ")");
    }
  }
}
