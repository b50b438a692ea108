/*
 * Starts or stops recording from the tray checkbox. A click while a recording session exists stops
 * recording; otherwise it records into the session of the selected view if that is a SessionFrame,
 * or else runs the frame's new-session action.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.SwitchableView;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingItemListener implements ItemListener {
  private CharlesContext context;
  private CheckboxMenuItem item;
  private CharlesFrame frame;

  RecordingItemListener(CharlesContext context, CheckboxMenuItem item, CharlesFrame frame) {
    this.context = context;
    this.item = item;
    this.frame = frame;
  }

  @Override
  public final void itemStateChanged(ItemEvent evt) {
    // Decides from the proxy manager's session, not from the checkbox state carried by the event.
    if (context.getProxyManager().getRecordingSession() != null) {
      context.getProxyManager().setRecordingSession(null);
      item.setState(false);
    }
    else {
      final SwitchableView selectedFrame = frame.getSelectedFrame();
      if (selectedFrame != null && selectedFrame instanceof SessionFrame) {
        context.getProxyManager().setRecordingSession(((SessionFrame)selectedFrame).getSession());
        item.setState(true);
      }
      else {
        // The synthetic ActionEvent reuses the item event's source and id with a null command; the
        // box is then checked without looking at what the action did.
        frame.newSessionAction.actionPerformed(new ActionEvent(evt.getSource(), evt.getID(), null));
        item.setState(true);
      }
    }
  }
}
