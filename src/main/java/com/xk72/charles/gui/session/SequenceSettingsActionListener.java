/*
 * Opens a modal OK/Cancel dialog holding the sequence settings read from the user interface
 * configuration, and on OK writes all three back and saves the configuration. Nothing is written
 * on Cancel or when the dialog is closed. The property names are the ones
 * UserInterfaceConfigurationListener reacts to.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The Sequence settings: the cap on transactions shown (0 for none), filtering by regular
 * expression, and scrolling to each new transaction.
 */
final class SequenceSettingsActionListener implements ActionListener {
  private final AbstractSessionFrame frame;

  SequenceSettingsActionListener(AbstractSessionFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent e) {
    UserInterfaceConfiguration ui = frame.ctx.getConfiguration().getUserInterfaceConfiguration();
    // Starts at the stored cap, 0 when unset, allows 0 and up, and steps by 100 per arrow click.
    JSpinner max = new JSpinner(new SpinnerNumberModel(ui.getIntProperty("sequence.maxTransactions", 0), 0, Integer.MAX_VALUE, 100));
    JCheckBox regex = new JCheckBox("Filter uses regular expressions", ui.getBooleanProperty("sequence.filterRegex", false));
    JCheckBox autoScroll = new JCheckBox("Scroll to new transactions", ui.isAutoScroll());
    // One column of rows with 5 pixels between them; the cap's row puts a label beside its
    // spinner.
    JPanel panel = new JPanel(new GridLayout(0, 1, 0, 5));
    JPanel maxPanel = new JPanel(new GridLayout(1, 2, 5, 0));
    maxPanel.add(new JLabel("Maximum transactions (0 for no limit):"));
    maxPanel.add(max);
    panel.add(maxPanel);
    panel.add(regex);
    panel.add(autoScroll);
    if (JOptionPane.showConfirmDialog(frame, panel, "Sequence Settings", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
      ui.setIntProperty("sequence.maxTransactions", ((Number) max.getValue()).intValue());
      ui.setBooleanProperty("sequence.filterRegex", regex.isSelected());
      ui.setAutoScroll(autoScroll.isSelected());
      frame.ctx.saveConfig();
    }
  }
}
