/*
 * Shows a navigator's selection in the frame's viewer: stateChanged ignores navigators other than
 * the active one and clears the viewer when nothing is selected, and show, also used by the
 * double-click action, records the nodes and picks the single or multi-node view.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Shows what is selected in a navigator.
 */
final class NavigatorChangeListener implements ChangeListener {
  private final AbstractSessionFrame frame;

  NavigatorChangeListener(AbstractSessionFrame frame, byte unused) {
    this.frame = frame;
  }

  public void stateChanged(ChangeEvent e) {
    Navigator<ModelNode> navigator = Navigator.forComponent(e.getSource());
    if (navigator != frame.activeNavigator()) {
      return;
    }
    List<ModelNode> nodes = navigator.getSelectedItems();
    if (nodes == null) {
      frame.clearViewer();
    }
    else {
      show(frame, nodes);
    }
  }

  static void show(AbstractSessionFrame frame, List<ModelNode> nodes) {
    frame.selectedNodes = nodes;
    // Only exactly one node gets its own viewer; an empty list also takes the multi-node view.
    if (nodes.size() == 1) {
      frame.viewModelNode(nodes.get(0));
    }
    else {
      frame.viewModelNodes(nodes);
    }
  }
}
