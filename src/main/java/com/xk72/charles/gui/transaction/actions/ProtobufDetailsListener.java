/*
 * Handles confirmation of the Protobuf details dialog that ViewAsTypeAction opens. It copies the
 * descriptor, message type and delimited flag from the panel into the proposed config. It then
 * stores that config on the action's transaction for the request or response side, and fires a
 * model change so open views redraw.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProtobufDetailsListener implements ActionListener {
  /**
   * A copy built by ViewAsTypeAction, so writing the panel values into it changes nothing on the
   * transaction until it is set below.
   */
  private TransactionViewerContentTypeManager.ViewerContentTypeConfig config;
  private TransactionViewerContentTypeManager.ViewerContentTypeDetailsPanel panel;
  /**
   * Read only for its package-private transaction and mode fields.
   */
  private ViewAsTypeAction action;

  ProtobufDetailsListener(ViewAsTypeAction action, TransactionViewerContentTypeManager.ViewerContentTypeConfig config, TransactionViewerContentTypeManager.ViewerContentTypeDetailsPanel panel) {
    this.action = action;
    this.config = config;
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent event) {
    config.setProtobufDescriptor(panel.getDescriptor());
    config.setProtobufMessageType(panel.getMessageType());
    config.setProtobufDelimited(panel.getDelimited());

    // bit 1 of mode selects the request side
    if ((action.mode & 1) != 0) {
      action.transaction.setRequestViewerContentType(config);
    } else {
      action.transaction.setResponseViewerContentType(config);
    }
    // the open view shows it again with the new type
    action.transaction.fireModelChanged();
  }
}
