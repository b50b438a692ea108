package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.SavableJPanel;
import com.xk72.charles.gui.session.ViewerRegistry;
import com.xk72.charles.gui.transaction.DefaultTransactionEditor;
import com.xk72.charles.gui.transaction.TransactionEditor;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyVetoException;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

/**
 * The Breakpoints window: the held exchanges as a tree, and the editor of the selected one's request
 * or response with Cancel, Abort and Execute, each of which completes it and sends the proxy thread
 * on.
 */
public class BreakpointsFrame extends SavableJPanel {
  final BreakpointsTreeController builder = new BreakpointsTreeController();
  final BreakpointsNavigator sequenceNav = new BreakpointsNavigator(builder);
  private final TransactionEditor editor;
  private BreakpointSession current;
  private boolean closed;

  private final Action cancelAction = new AbstractAction("Cancel") {
    public void actionPerformed(ActionEvent e) {
      // Cancel and Abort complete without committing, so edits in the editor are dropped.
      complete(current, BreakpointSession::cancel);
    }
  };

  private final Action abortAction = new AbstractAction("Abort") {
    public void actionPerformed(ActionEvent e) {
      complete(current, BreakpointSession::abort);
    }
  };

  private final Action executeAction = new AbstractAction("Execute") {
    public void actionPerformed(ActionEvent e) {
      // The open editor writes its changes into the session's transaction first.
      if (editor.commit()) {
        complete(current, BreakpointSession::execute);
      }
    }
  };

  public BreakpointsFrame() {
    super("Breakpoints");
    List<TransactionViewer> viewers = ViewerRegistry.getViewers();
    // The registry must list at least one viewer, or get(0) throws.
    editor = new DefaultTransactionEditor(viewers, ViewerRegistry.getRequestViewer(), viewers.get(0));
    editor.setEditable(true);

    JPanel buttons = new JPanel();
    buttons.add(new JButton(cancelAction));
    buttons.add(new JButton(abortAction));
    buttons.add(new JButton(executeAction));
    JPanel editorPanel = new JPanel(new BorderLayout());
    editorPanel.add(editor.getComponent(), BorderLayout.CENTER);
    editorPanel.add(buttons, BorderLayout.SOUTH);

    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(sequenceNav.getComponent()), editorPanel);
    // The tree pane starts 250 pixels wide.
    split.setDividerLocation(250);
    add(split, BorderLayout.CENTER);

    sequenceNav.addChangeListener(new BreakpointsFrameChangeListener(this));
    setCloseAction(new AbstractAction("Close Breakpoints") {
      public void actionPerformed(ActionEvent e) {
        try {
          setClosed(true);
        } catch (PropertyVetoException ignore) {
        }
      }
    });
    // Starts with nothing shown and the three buttons disabled.
    clear();
  }

  public boolean isClosed() {
    return closed;
  }

  /**
   * Closing sends every exchange still held on unchanged, as nothing else can complete it.
   */
  @Override
  public void setClosed(boolean closed) throws PropertyVetoException {
    // If super vetoes the close, the exception leaves before any session is released.
    super.setClosed(closed);
    if (closed) {
      synchronized (this) {
        this.closed = true;
      }
      // Each pass completes and removes the first session, so the loop ends when the tree is
      // empty.
      while (!builder.hasNoBreakpoints()) {
        complete(builder.firstBreakpoint(), BreakpointSession::cancel);
      }
    }
  }

  @Override
  protected boolean isPromptToSave() {
    return false;
  }

  /**
   * Adds a held exchange; it is shown when nothing else is, and the one shown stays selected with
   * its edits.
   */
  public void addBreakpoint(BreakpointSession session) {
    // The shown session's edits are committed first, as showing a session clears the editor.
    BreakpointSession shown = current;
    if (shown != null) {
      editor.commit();
    }
    builder.addBreakpoint(session);
    // The new session is selected only when nothing was shown, so the user's current work stays in
    // front.
    sequenceNav.selectItem(shown != null ? shown : session);
  }

  public void showBreakpoint(BreakpointSession session) {
    current = session;
    // Clearing drops uncommitted edits of the previous session, so callers commit before
    // switching.
    editor.clear();
    editor.setTransaction(session.getTransaction(), session.getType());
    setButtonsEnabled(true);
  }

  public void clear() {
    current = null;
    editor.clear();
    setButtonsEnabled(false);
  }

  private void setButtonsEnabled(boolean enabled) {
    cancelAction.setEnabled(enabled);
    abortAction.setEnabled(enabled);
    executeAction.setEnabled(enabled);
  }

  /**
   * Completes the session as the user chose (execute, abort or cancel) and takes it out of the list.
   */
  private void complete(BreakpointSession session, Consumer<BreakpointSession> how) {
    if (session == null) {
      return;
    }
    // The session is completed before it leaves the tree, so the proxy thread is released even for
    // a session no longer shown.
    how.accept(session);
    if (session == current) {
      // Clearing disables the buttons so they cannot act on a completed session.
      clear();
    }
    builder.removeBreakpoint(session);
  }
}
