package com.xk72.charles.gui.session;

import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.util.List;

/**
 * The window of a session.
 */
public class SessionFrame extends AbstractSessionFrame {
  public SessionFrame(Session session, String name) {
    super(session, name);
  }

  public SessionFrame(Session session, File file) {
    super(session, file);
  }

  @Override
  protected void viewModelNode(ModelNode modelNode) {
    if (modelNode instanceof Transaction) {
      if (!(getCurrentViewPanel() instanceof TransactionViewFrame)) {
        setCurrentViewPanel(new TransactionViewFrame(this));
      }
      getCurrentViewPanel().view(modelNode);
    } else {
      clearViewer();
    }
  }

  @Override
  protected void viewModelNodes(List<ModelNode> nodes) {
    clearViewer();
  }
}
