package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.NoCharlesFrameException;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Puts an editable copy of the transaction beside it in the session and selects it, so that the
 * session window shows it in the editor.
 */
public class EditAction extends AbstractAction {
  private final Transaction transaction;

  public EditAction(Transaction transaction) {
    super("Edit");
    this.transaction = transaction;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    EditableTransaction editable = new EditableTransaction(transaction);
    // The copy goes under the same parent as the original, beside it.
    transaction.getParent().addChild(editable);
    ModelNode root = transaction;
    // Walks up to the root, since only a session root has a window to select in.
    while (root.getParent() != null) {
      root = root.getParent();
    }
    try {
      // A root that is not a session means there is no window to select in.
      SessionFrame frame = root instanceof Session ? CharlesFrame.getFrame().findSessionFrame((Session) root) : null;
      if (frame != null) {
        // after the session window's lists have added it, which they do later on this thread
        SwingUtilities.invokeLater(() -> frame.select(editable));
      }
    } catch (NoCharlesFrameException noWindow) {
      // no window to show it in
    }
  }
}
