/*
 * Keeps the viewer in step with model events for the frame's selected nodes. Each callback defers
 * its work to the event thread with invokeLater, where it reads the current view panel and the
 * selection. Additions are ignored.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.model.ModelDescendantListener;
import com.xk72.charles.model.ModelEvent;
import com.xk72.charles.model.ModelNode;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Follows the session for the selected nodes: the viewer is cleared when one of them, or a node
 * above them, is removed, and refreshed when one of them changes.
 */
final class SessionSelectionListener implements ModelDescendantListener {
  private final AbstractSessionFrame frame;

  SessionSelectionListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  public void onChildAdded(ModelEvent event) {
  }

  public void onModelChanged(ModelEvent event) {
    final ModelNode node = event.getSubject();
    SwingUtilities.invokeLater(() -> {
      AbstractViewFrame view = frame.getCurrentViewPanel();
      // Compared by identity, so only the exact node on view is refreshed.
      if (view != null && view.getCurrentView() == node) {
        view.refreshView();
      }
    });
  }

  public void onChildRemoved(ModelEvent event) {
    final ModelNode removed = event.getSubject();
    SwingUtilities.invokeLater(() -> {
      List<ModelNode> selected = frame.selectedNodes;
      if (selected == null) {
        return;
      }
      for (ModelNode node : selected) {
        for (ModelNode n = node; n != null; n = n.getParent()) {
          if (n == removed) {
            frame.clearViewer();
            return;
          }
        }
        // A selected node with no parent is treated as gone from the session, as when it was
        // detached before this task ran.
        if (node.getParent() == null) {
          frame.clearViewer();
          return;
        }
      }
    });
  }
}
