/*
 * Switches the viewer type for one side of a transaction after asking for Protobuf details in a
 * dialog. actionPerformed builds a separate copy of that side's current config, sets this action's
 * type on it and prefills the details panel from it. ProtobufDetailsListener receives this action,
 * the copy and the panel; it writes the entered values into the copy and installs it. Until that
 * listener runs, the transaction's stored config is not touched.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ViewAsTypeAction extends AbstractAction {
  /**
   * Package-private so ProtobufDetailsListener can read the transaction and side when it applies
   * the config.
   */
  final Transaction transaction;
  final int mode;
  private final TransactionViewer.ViewerContentType contentType;

  public ViewAsTypeAction(Transaction transaction, int mode, TransactionViewer.ViewerContentType contentType) {
    super(contentType.getDisplayName() + "...");
    this.transaction = transaction;
    this.mode = mode;
    this.contentType = contentType;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (transaction != null) {
      // A copy, so setting the type here and the later panel edits stay off the transaction until
      // the listener stores it.
      TransactionViewerContentTypeManager.ViewerContentTypeConfig proposedConfig = getCurrentConfig();
      proposedConfig.setType(contentType);

      TransactionViewerContentTypeManager.ViewerContentTypeDetailsPanel detailsPanel = new TransactionViewerContentTypeManager.ViewerContentTypeDetailsPanel();
      detailsPanel.setDescriptor(proposedConfig.getProtobufDescriptor());
      detailsPanel.setMessageType(proposedConfig.getProtobufMessageType());
      detailsPanel.setDelimited(proposedConfig.isProtobufDelimited());
      AddRemoveTableHelper.showDialog(
        "Enter Details",
        detailsPanel,
        new ProtobufDetailsListener(this, proposedConfig, detailsPanel),
        CharlesFrame.getFrame()
      );
    }
  }

  /**
   * Returns a new config on each call. When the side has none stored, it is a default config;
   * otherwise it is a field-by-field copy of the stored type, descriptor, message type and
   * delimited flag.
   */
  private TransactionViewerContentTypeManager.ViewerContentTypeConfig getCurrentConfig() {
    TransactionViewerContentTypeManager.ViewerContentTypeConfig currentConfig;
    // bit 1 of mode selects the request side
    if ((mode & 1) != 0) {
      currentConfig = transaction.getRequestViewerContentType();
    } else {
      currentConfig = transaction.getResponseViewerContentType();
    }
    if (currentConfig == null) {
      return new TransactionViewerContentTypeManager.ViewerContentTypeConfig();
    } else {
      return new TransactionViewerContentTypeManager.ViewerContentTypeConfig(
        currentConfig.getType(),
        currentConfig.getProtobufDescriptor(),
        currentConfig.getProtobufMessageType(),
        currentConfig.isProtobufDelimited()
      );
    }
  }

  /**
   * Stores config on the side chosen by bit 1 of mode, as ProtobufDetailsListener does inline.
   */
  private void applyConfig(TransactionViewerContentTypeManager.ViewerContentTypeConfig config) {
    if ((mode & 1) != 0) {
      transaction.setRequestViewerContentType(config);
    } else {
      transaction.setResponseViewerContentType(config);
    }
  }
}
