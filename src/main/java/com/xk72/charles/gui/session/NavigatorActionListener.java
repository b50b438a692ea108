package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

/**
 * The navigator's action (a double click): shows the selection again and moves the focus to the
 * viewer.
 */
final class NavigatorActionListener implements ActionListener {
  private final AbstractSessionFrame frame;

  NavigatorActionListener(AbstractSessionFrame frame, byte unused) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent e) {
    Navigator<ModelNode> navigator = Navigator.forComponent(e.getSource());
    // The source may not be a navigator, or nothing may be selected. Either way nothing happens.
    List<ModelNode> nodes = navigator != null ? navigator.getSelectedItems() : null;
    if (nodes != null) {
      NavigatorChangeListener.show(frame, nodes);
      // Focus moves only after the viewer shows the selection.
      frame.rightPanel.requestFocusInWindow();
    }
  }
}
