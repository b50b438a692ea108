/*
 * Validates the responses under the selected nodes off the event thread and shows them in a
 * window. actionPerformed reads the validator URL and starts a thread named Validate that runs
 * validate. It then returns to the event thread to show either a notice or a ResultsFrame filled
 * with every result. validate sends each collected transaction that has a response body to the
 * service in turn. ResultsFrame is also used by RepeatAndValidateAction, which adds results one at
 * a time.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.popups.ValidatorMultipleNodePopupMenu;
import com.xk72.charles.gui.session.popups.ValidatorTransactionPopupMenu;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Sends each response at and below the selected nodes to the markup validation service at the
 * validatorURL setting, and shows one ValidatorTransaction a response with its messages.
 */
public class ValidateAction extends AbstractAction {
  private final ModelNode[] nodes;

  public ValidateAction(ModelNode node) {
    this(new ModelNode[] {node});
  }

  public ValidateAction(ModelNode[] nodes) {
    super("Validate");
    this.nodes = nodes;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    // Kept only as the owner of the notice dialog; null when the event did not come from a
    // component.
    final Component parent = e.getSource() instanceof Component ? (Component) e.getSource() : null;
    // Read once before the worker starts, so the whole run uses one URL.
    final String serviceURL = CharlesContext.getInstance().getConfiguration().getValidatorURL();
    new Thread(() -> {
      try {
        // The blocking service calls stay on this worker thread; only the UI work is handed back
        // with invokeLater.
        final List<ValidatorTransaction> results = validate(serviceURL);
        SwingUtilities.invokeLater(() -> {
          if (results.isEmpty()) {
            JOptionPane.showMessageDialog(parent, "There are no responses to validate.", "Validate", JOptionPane.INFORMATION_MESSAGE);
          } else {
            final ResultsFrame frame = new ResultsFrame();
            results.forEach(frame::add);
            frame.setVisible(true);
          }
        });
      } catch (IOException ex) {
        // The first IOException ends the run, so results validated before it are discarded and no
        // window opens.
        CharlesContext.getInstance().error("Validate", "The responses could not be validated.", ex);
      }
    }, "Validate").start();
  }

  List<ValidatorTransaction> validate(String serviceURL) throws IOException {
    final TransactionList list = new TransactionList();
    // The TransactionList gathers the transactions of the nodes, and validation follows its
    // getTransactions order.
    list.addNodes(nodes);
    final List<ValidatorTransaction> results = new ArrayList<>();
    for (Transaction transaction : list.getTransactions()) {
      // Transactions without a response body are skipped, so an empty result list means none had
      // one.
      if (transaction.hasResponseBody()) {
        final ValidatorTransaction result = new ValidatorTransaction(transaction);
        result.validate(serviceURL);
        results.add(result);
      }
    }
    return results;
  }

  /**
   * The validated transactions, each with whether it is valid, and the messages of those selected;
   * a right click shows the Validator popups.
   */
  static class ResultsFrame extends JFrame {
    /**
     * Backs the list; results are only appended, never removed.
     */
    private final DefaultListModel<ValidatorTransaction> results = new DefaultListModel<>();
    private final JList<ValidatorTransaction> list = new JList<>(results);
    private final JTextArea messages = new JTextArea(12, 80);

    ResultsFrame() {
      super("Validation Results");
      list.setCellRenderer(new DefaultListCellRenderer() {
        @Override
        public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focused) {
          final ValidatorTransaction result = (ValidatorTransaction) value;
          // A row reads, for example, "3 errors" followed by three spaces and the transaction's
          // own text.
          return super.getListCellRendererComponent(l, describe(result) + "   " + result, index, selected, focused);
        }
      });
      // Rebuilds all of the message text on each selection change. Each selected result gets a
      // heading line, followed by its messages indented two spaces.
      list.addListSelectionListener(e -> {
        final StringBuilder text = new StringBuilder();
        for (ValidatorTransaction result : list.getSelectedValuesList()) {
          text.append(result).append(": ").append(describe(result)).append('\n');
          result.getMessages().forEach(message -> text.append("  ").append(message).append('\n'));
        }
        messages.setText(text.toString());
      });
      // A popup trigger comes on press on some platforms and on release on others, so both are
      // routed to showPopup, which checks isPopupTrigger.
      list.addMouseListener(new MouseAdapter() {
        @Override
        public void mousePressed(MouseEvent e) {
          showPopup(e);
        }

        @Override
        public void mouseReleased(MouseEvent e) {
          showPopup(e);
        }
      });
      messages.setEditable(false);
      final JScrollPane listPane = new JScrollPane(list);
      listPane.setPreferredSize(new Dimension(800, 160));
      // The list sits on top and the read-only messages below.
      getContentPane().add(new JSplitPane(JSplitPane.VERTICAL_SPLIT, listPane, new JScrollPane(messages)));
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      pack();
      setLocationByPlatform(true);
    }

    /**
     * Selecting the first row when nothing is selected shows its messages at once; later adds
     * leave the user's selection alone.
     */
    void add(ValidatorTransaction result) {
      results.addElement(result);
      if (list.isSelectionEmpty()) {
        list.setSelectedIndex(0);
      }
    }

    /**
     * The Validator popups: one result's, or several results' when a selected row is clicked.
     */
    private void showPopup(MouseEvent e) {
      // locationToIndex returns the nearest row even for a click below the last one, and -1 only
      // when the list is empty.
      final int row = list.locationToIndex(e.getPoint());
      if (!e.isPopupTrigger() || row < 0) {
        return;
      }
      // A right click outside the selection selects just that row; inside it, the multi-selection
      // is kept.
      if (!list.isSelectedIndex(row)) {
        list.setSelectedIndex(row);
      }
      final List<ValidatorTransaction> selected = list.getSelectedValuesList();
      if (selected.size() == 1) {
        new ValidatorTransactionPopupMenu(selected.get(0), null).show(e);
      } else {
        // Several selected results go to the multi-node popup as one ModelNode array.
        new ValidatorMultipleNodePopupMenu(selected.toArray(new ModelNode[0]), null).show(e);
      }
    }

    private static String describe(ValidatorTransaction result) {
      // isValid wins; otherwise a count of 1 reads "1 error", and 0 or 2 read "0 errors" or "2
      // errors".
      return result.isValid() ? "Valid" : result.getErrorCount() + (result.getErrorCount() == 1 ? " error" : " errors");
    }
  }
}
