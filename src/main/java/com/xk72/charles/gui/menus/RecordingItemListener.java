/*
 * Starts or stops recording when the user toggles the recording item. Selecting it makes the
 * selected session frame's session the proxy manager's recording session, and does nothing if the
 * selected view is not a session frame. Deselecting it clears the recording session, but only when
 * one is set.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.SwitchableView;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingItemListener implements ItemListener {
  private CharlesFrame frame;

  RecordingItemListener(ProxyMenu proxyMenu, CharlesFrame frame) {
    this.frame = frame;
  }

  public final void itemStateChanged(ItemEvent e) {
    if(e.getStateChange() == ItemEvent.SELECTED) {
      SwitchableView selectedFrame;
      if ((selectedFrame = frame.getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
        CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame)selectedFrame).getSession());
      }
    }
    else {
      if (CharlesContext.getInstance().getProxyManager().getRecordingSession() != null) {
        CharlesContext.getInstance().getProxyManager().setRecordingSession(null);
      }
    }
  }
}
