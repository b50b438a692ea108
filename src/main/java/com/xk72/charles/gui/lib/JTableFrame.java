package com.xk72.charles.gui.lib;

import java.awt.BorderLayout;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A window of the main frame that shows one table, made by the subclass when the window is first
 * shown.
 */
public abstract class JTableFrame extends SavableJPanel {
  private JTable table;

  public JTableFrame(String title) {
    super(title);
  }

  protected abstract JTable makeTable();

  @Override
  public void addNotify() {
    // addNotify runs each time the panel is added to a window. The null check makes sure the table
    // is built only once.
    if (table == null) {
      table = makeTable();
      add(new JScrollPane(table), BorderLayout.CENTER);
    }
    super.addNotify();
  }
}
