/*
 * Base for one page of settings shown by SettingsDialog: it holds a title, optional help text and
 * the shared CharlesContext, and subclasses must implement save. The dialog calls init on every
 * show, then on OK or Apply calls preSave on every panel before save on any, so preSave is where
 * input is checked. The prefTo helpers turn text into numbers and report empty or unparsable input
 * as a SettingsException carrying the field name.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;

import java.awt.Frame;

import javax.swing.JPanel;

public abstract class SettingsPanel extends JPanel {
  
  private final String title;
  private String help;
  /**
   * Fetched once at construction and shared with subclasses.
   */
  protected CharlesContext ctx;

  public SettingsPanel(String title) {
    this.title = title;
    this.ctx = CharlesContext.getInstance();
  }
  
  /**
   * Called by SettingsDialog each time it is shown, before layout, so it may run more than once.
   */
  protected void init() {
  }
  
  /**
   * Shows the panel alone in an ownerless dialog for manual trials; the listener is added after
   * the window is visible.
   */
  protected final void test() {
    SettingsDialog dialog = new SettingsDialog((Frame) null, "", this);
    dialog.setVisible(true);
    dialog.addWindowListener(new ExitOnCloseListener(this));
  }
  
  /**
   * Throw SettingsException with a field name to report bad input; returning false stops the save
   * silently.
   */
  public boolean preSave() throws SettingsException {
    return true;
  }
  
  public abstract boolean save();
  
  protected int prefToInt(String field, String text) throws SettingsException {
    return prefToInt(field, text, false);
  }
  
  /**
   * Empty text gives -1 from prefToIntSafe and so "Please enter a number."; a typed -1 gives the
   * same, since the two cannot be told apart. Text like "12a" fails parsing and gives the
   * whole-number message.
   */
  protected int prefToInt(String field, String text, boolean negative) throws SettingsException {
    try {
      int number = prefToIntSafe(text);
      if (number == -1) {
        throw new SettingsException(field, "Please enter a number.");
      }
      else {
        return number;
      }
    }
    catch (NumberFormatException e) {
      throw new SettingsException(field, "Please enter a valid whole number.");
    }
  }
  
  protected double prefToDouble(String field, String text) throws SettingsException {
    return prefToDouble(field, text, false);
  }
  
  protected double prefToDouble(String field, String text, boolean negative) throws SettingsException {
    try {
      double number = prefToDoubleSafe(text);
      if (number == -1) {
        throw new SettingsException(field, "Please enter a number.");
      }
      else {
        return number;
      }
    }
    catch (NumberFormatException e) {
      throw new SettingsException(field, "Please enter a valid number.");
    }
  }
  
  /**
   * Text must not be null; surrounding spaces make parseInt fail.
   */
  protected int prefToIntSafe(String text) {
    if (text.length() > 0) {
      return Integer.parseInt(text);
    }
    return -1;
  }
  
  /**
   * Unlike the int version, parseDouble accepts surrounding spaces and forms such as "1e3".
   */
  protected double prefToDoubleSafe(String text) {
    if (text.length() > 0) {
      return Double.parseDouble(text);
    }
    return -1;
  }

  public String getTitle() {
    return title;
  }

  public String getHelp() {
    return help;
  }

  public void setHelp(String help) {
    this.help = help;
  }
}
