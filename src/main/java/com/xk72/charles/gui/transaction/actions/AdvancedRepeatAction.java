package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.repeat.ThreadedRepeater;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.ParseException;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Asks how many times to send the transactions at and below the nodes, how many at once and whether
 * into a new session, then sends them.
 */
public class AdvancedRepeatAction extends AbstractAction {
  private final ModelNode[] nodes;

  public AdvancedRepeatAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public AdvancedRepeatAction(ModelNode[] nodes) {
    super("Advanced Repeat...");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Options options = new Options();
    // With no event, or a source that is not a component, the dialog has no parent.
    Component parent = e != null && e.getSource() instanceof Component ? (Component) e.getSource() : null;
    if (JOptionPane.showConfirmDialog(parent, options, "Advanced Repeat", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      Session session = null;
      if (options.newSession.isSelected()) {
        session = new Session();
        // The window opens before the repeats start, so the new session is on screen while they
        // fill it.
        CharlesFrame.getFrame().addFrame(new SessionFrame(session, "Advanced Repeat"));
      }
      // Values are read only after OK; cancelling sends nothing.
      repeat(value(options.iterations), value(options.concurrency), session);
    }
  }

  /**
   * The spinner's value with what is typed in it, which it takes only as it loses the focus.
   */
  private static int value(JSpinner spinner) {
    try {
      // Without this, a number typed but not yet confirmed by leaving the field would be ignored.
      spinner.commitEdit();
    } catch (ParseException notANumber) {
      // the last valid value stays
    }
    return ((Number) spinner.getValue()).intValue();
  }

  /**
   * Sends the transactions count times over threads at once; a session given receives the repeats
   * instead of the recording session.
   */
  ThreadedRepeater repeat(int count, int threads, Session session) {
    ThreadedRepeater repeater = new ThreadedRepeater(nodes);
    repeater.setRepeatCount(count);
    repeater.setThreadCount(threads);
    // A null session sends the repeats to the recording session.
    repeater.setSession(session);
    repeater.repeatAll();
    return repeater;
  }

  /**
   * The dialog's fields: iterations, concurrency and the new-session choice.
   */
  static class Options extends JPanel {
    /**
     * Defaults to 10 iterations at 1 thread. A minimum of 1 keeps both counts positive.
     */
    final JSpinner iterations = new JSpinner(new SpinnerNumberModel(10, 1, 100000, 1));
    final JSpinner concurrency = new JSpinner(new SpinnerNumberModel(1, 1, 1000, 1));
    final JCheckBox newSession = new JCheckBox("Show results in new session");

    Options() {
      // Two columns with any number of rows: each label sits beside its field, and the check box
      // is alone in the last row.
      super(new GridLayout(0, 2, 8, 4));
      add(new JLabel("Iterations:"));
      add(iterations);
      add(new JLabel("Concurrency:"));
      add(concurrency);
      add(newSession);
    }
  }
}
