/*
 * Repeats the selected nodes through a threaded repeater and validates each repeated response as
 * it arrives. Wrapped nodes are first replaced by their sources. A custom session validates every
 * added transaction that has a response body and queues it for the single results frame. The frame
 * is shown before repeating starts, so rows appear as results come in. A validation failure goes
 * to the context's error channel, and that transaction is left out of the frame.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.WrappedNode;
import com.xk72.charles.repeat.ThreadedRepeater;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

/**
 * Repeats the transaction behind each selected validation result and validates the new response,
 * each shown in a new results window as its repeat ends. The repeats are kept in a session of
 * their own.
 */
public class RepeatAndValidateAction extends AbstractAction {
  private final ModelNode[] nodes;

  public RepeatAndValidateAction(ModelNode[] nodes) {
    super("Repeat & Validate");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    final String serviceURL = CharlesContext.getInstance().getConfiguration().getValidatorURL();
    final ModelNode[] sources = new ModelNode[nodes.length];
    for (int i = 0; i < nodes.length; i++) {
      // The repeater gets the node a wrapper stands for, not the wrapper itself.
      sources[i] = nodes[i] instanceof WrappedNode ? ((WrappedNode) nodes[i]).getSource() : nodes[i];
    }
    final ValidateAction.ResultsFrame frame = new ValidateAction.ResultsFrame();
    final ThreadedRepeater repeater = new ThreadedRepeater(sources);
    repeater.setSession(new Session() {
      @Override
      public synchronized void addTransaction(Transaction transaction) {
        // Calling super first stores the transaction in the session before the slower validation
        // step.
        super.addTransaction(transaction);
        if (transaction.hasResponseBody()) {
          final ValidatorTransaction result = new ValidatorTransaction(transaction);
          try {
            result.validate(serviceURL);
            // The frame's list model is Swing state, so the add is queued onto the event thread
            // with invokeLater and never done from the caller's thread.
            SwingUtilities.invokeLater(() -> frame.add(result));
          } catch (IOException ex) {
            CharlesContext.getInstance().error("Repeat & Validate", "The response of " + transaction + " could not be validated.", ex);
          }
        }
      }
    });
    frame.setVisible(true);
    repeater.repeatAll();
  }
}
