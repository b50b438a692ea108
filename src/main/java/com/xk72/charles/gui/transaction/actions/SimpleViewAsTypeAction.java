/*
 * Switches the viewer type used for one side of a transaction without asking for details. Choosing
 * the type already stored clears that side's config to null. Any other type installs a config that
 * holds only that type, with null protobuf fields. Bit 1 of mode picks the request side, otherwise
 * the response side, and a model-change event makes open views redraw.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;
import com.xk72.charles.gui.transaction.viewers.TransactionViewerContentTypeManager;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SimpleViewAsTypeAction extends AbstractAction {
  private final Transaction transaction;
  /**
   * Only its lowest bit is read.
   */
  private final int mode;
  private final TransactionViewer.ViewerContentType contentType;

  public SimpleViewAsTypeAction(Transaction transaction, int mode, TransactionViewer.ViewerContentType contentType) {
    super(contentType.getDisplayName());
    this.transaction = transaction;
    this.mode = mode;
    this.contentType = contentType;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (transaction != null) {
      TransactionViewerContentTypeManager.ViewerContentTypeConfig currentConfig;
      // bit 1 of mode selects the request side
      if ((mode & 1) != 0) {
        currentConfig = transaction.getRequestViewerContentType();
      } else {
        currentConfig = transaction.getResponseViewerContentType();
      }

      TransactionViewerContentTypeManager.ViewerContentTypeConfig newConfig;
      // Choosing the same type again acts as a toggle off.
      if (currentConfig != null && currentConfig.getType() == contentType) {
        newConfig = null;
      } else {
        // Earlier protobuf settings are not carried over into the new config.
        newConfig = new TransactionViewerContentTypeManager.ViewerContentTypeConfig(
          contentType,
          null,
          null,
          null
        );
      }

      if ((mode & 1) != 0) {
        transaction.setRequestViewerContentType(newConfig);
      } else {
        transaction.setResponseViewerContentType(newConfig);
      }
      // the open view shows it again with the new type
      transaction.fireModelChanged();
    }
  }

}
