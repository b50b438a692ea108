/*
 * Turns mouse events on a navigator into the node popup and the open action. Press and release are
 * both checked because which of them is the popup trigger differs by platform; a plain double
 * click fires the navigator's action listeners with the command "open".
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.navigator.Navigator;
import com.xk72.charles.model.ModelNode;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * Opens the node popup on a popup trigger over a navigator, after selecting the row or node under
 * the mouse; a double click is the navigator's action.
 */
final class PopupMouseAdapter extends MouseAdapter {
  private final AbstractSessionFrame frame;

  PopupMouseAdapter(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  @Override
  public void mousePressed(MouseEvent e) {
    popup(e);
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    popup(e);
  }

  @Override
  public void mouseClicked(MouseEvent e) {
    if (e.getClickCount() == 2 && !e.isPopupTrigger()) {
      Navigator<ModelNode> navigator = Navigator.forComponent(e.getSource());
      if (navigator != null) {
        navigator.fireActionPerformed(new ActionEvent(navigator, ActionEvent.ACTION_PERFORMED, "open"));
      }
    }
  }

  private void popup(MouseEvent e) {
    if (!e.isPopupTrigger()) {
      return;
    }
    Navigator<ModelNode> navigator = Navigator.forComponent(e.getSource());
    if (navigator == null) {
      return;
    }
    // Selects under the pointer first, so the popup acts on the row that was clicked rather than
    // the earlier selection.
    navigator.selectAt(e.getX(), e.getY());
    List<ModelNode> nodes = navigator.getSelectedItems();
    // The event is consumed only when the frame actually showed a popup.
    if (nodes != null && frame.showPopup(nodes, navigator, e)) {
      e.consume();
    }
  }
}
