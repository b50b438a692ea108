package com.xk72.charles.tools.gui;

import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.tools.lib.Tool;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JOptionPane;

/**
 * Menu item of a tool, ticked while the tool is active. Choosing it turns an active tool off; an
 * inactive tool opens its settings dialog when showSettings is set and it has one, else it is
 * turned on.
 */
public class ToolCheckBoxMenuItem extends JCheckBoxMenuItem implements ActionListener {
  private final Tool tool;
  private final boolean showSettings;

  public ToolCheckBoxMenuItem(Tool tool, boolean showSettings) {
    // The "..." suffix marks an item that opens a dialog rather than acting at once.
    super(tool.getName() + (showSettings && tool.hasSettingsPanel() ? "..." : ""), tool.isActive());
    this.tool = tool;
    this.showSettings = showSettings;
    setAccelerator(tool.getAccelerator());
    tool.addToolListener(new ToolMenuItemListener(this));
    addItemListener(new ToolMenuItemSync(this, tool));
    addActionListener(this);
  }

  public void actionPerformed(ActionEvent e) {
    // An active tool that cannot be deactivated falls through to its settings dialog, when it has
    // one.
    if (tool.isActive() && tool.isSupportsActivate()) {
      tool.activate(false);
    } else if (showSettings && tool.hasSettingsPanel()) {
      // With no active window, getFrameForComponent returns the shared root frame, so the dialog
      // still gets an owner.
      new SettingsDialog(JOptionPane.getFrameForComponent(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()), tool.getName(), tool.getSettingsPanel()).setVisible(true);
    } else if (tool.isSupportsActivate()) {
      tool.activate(true);
    }
  }
}
