package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.transaction.frames.AbstractViewFrame;
import com.xk72.charles.gui.transaction.frames.EditTransactionFrame;
import com.xk72.charles.gui.transaction.frames.ModelNodesViewFrame;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.List;
import java.util.function.Supplier;

/**
 * The window of a session.
 */
public class SessionFrame extends AbstractSessionFrame {
  /**
   * Kept so that close can remove exactly these listeners.
   */
  private PropertyChangeListener headerLayoutListener;
  private PropertyChangeListener requestAndResponseLayoutListener;

  public SessionFrame(Session session, String name) {
    super(session, name);
    // Both constructors register the listeners, and close removes them.
    followRequestAndResponseLayout();
  }

  public SessionFrame(Session session, File file) {
    super(session, file);
    followRequestAndResponseLayout();
  }

  /**
   * The transaction on view is shown again, in a viewer laid out anew, when "Combine request and
   * response" changes; its Request and Response pages are made anew, and the selected one shows it
   * again, when "Combine header and body viewers" changes.
   */
  private void followRequestAndResponseLayout() {
    UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
    ui.addPropertyChangeListener("combineHeadersAndBody", headerLayoutListener = e -> {
      // Only a transaction viewer has header and body pages.
      if (getCurrentViewPanel() instanceof TransactionViewFrame) {
        ((TransactionViewFrame) getCurrentViewPanel()).setHeaderLayout(0);
      }
    });
    ui.addPropertyChangeListener("combineRequestAndResponse", requestAndResponseLayoutListener = e -> {
      if (getCurrentViewPanel() instanceof TransactionViewFrame) {
        // Taken before the panel is replaced, so the new panel can show the same thing.
        Object shown = getCurrentViewPanel().getCurrentView();
        setCurrentViewPanel(new TransactionViewFrame(this));
        // When nothing was on view, the new panel is left empty.
        if (shown != null) {
          getCurrentViewPanel().view(shown);
        }
      }
    });
  }

  /**
   * A closed window no longer follows the layout settings.
   */
  @Override
  protected boolean close() {
    // The listeners are removed only if the window really closed. A refused close keeps them.
    boolean isClosed = super.close();
    if (isClosed) {
      UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
      ui.removePropertyChangeListener("combineHeadersAndBody", headerLayoutListener);
      ui.removePropertyChangeListener("combineRequestAndResponse", requestAndResponseLayoutListener);
    }
    return isClosed;
  }

  /**
   * A transaction in its viewer, an edited copy in the editor, anything else (a host, a path, or
   * several nodes) in its Summary and Chart.
   */
  @Override
  protected void viewModelNode(ModelNode modelNode) {
    // An edited copy is tested for first, so it opens in the editor.
    show(modelNode, modelNode instanceof EditableTransaction ? () -> new EditTransactionFrame(this)
        : modelNode instanceof Transaction ? () -> new TransactionViewFrame(this) : () -> new ModelNodesViewFrame(this));
  }

  @Override
  protected void viewModelNodes(List<ModelNode> nodes) {
    // Several nodes go to the Summary and Chart view as one array.
    show(toNodeArray(nodes), () -> new ModelNodesViewFrame(this));
  }

  private void show(Object view, Supplier<AbstractViewFrame> frame) {
    // A panel that accepts the view is reused, so moving between similar nodes keeps it. Otherwise
    // a new one is made.
    if (getCurrentViewPanel() == null || !getCurrentViewPanel().accept(view)) {
      setCurrentViewPanel(frame.get());
    }
    getCurrentViewPanel().view(view);
  }
}
