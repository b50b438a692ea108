/*
 * Drives the Preferences dialog as a user would. With the configuration file redirected to a
 * temporary path, it opens the dialog over a new main window, switches to the Startup tab, toggles
 * the new-session and always-on-top options, and presses OK. It then checks that OK lay inside the
 * dialog's content pane, that the saved file records the change and that the main window became
 * always on top.
 */
package com.xk72.charles.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyControl;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PreferencesTest {

  @Test
  void startupChangeIsWrittenOnOkWhichStaysInViewOnTheStartupTabAndTheWindowFollowsAlwaysOnTop(@TempDir Path dir) throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    File file = dir.resolve("x.config").toFile();
    System.setProperty("charles.config", file.getPath());
    CharlesFrame[] main = new CharlesFrame[1];
    SwingUtilities.invokeAndWait(() -> main[0] = new CharlesFrame(CharlesContext.testInstance()));
    JFrame owner = main[0];
    SwingUtilities.invokeAndWait(() -> SettingsFrame.showSettings(owner, SettingsFrame.PREFERENCES));
    SettingsDialog dialog = null;
    // The dialog is looked up among all windows after showSettings returns; if several
    // SettingsDialogs are showing, the last one in the list is used.
    for (Window w : Window.getWindows()) {
      if (w instanceof SettingsDialog && w.isShowing()) {
        dialog = (SettingsDialog) w;
      }
    }
    // Copied to an effectively final local so the lambdas below can use it.
    SettingsDialog preferences = dialog;
    AbstractButton[] ok = new AbstractButton[1];
    SwingUtilities.invokeAndWait(() -> {
      JTabbedPane tabs = Components.find(preferences, JTabbedPane.class, c -> true);
      tabs.setSelectedIndex(tabs.indexOfTab("Startup"));
      Components.find(preferences, AbstractButton.class, c -> "Open a new session".equals(c.getText())).doClick();
      Components.find(preferences, AbstractButton.class, c -> "Window always on top".equals(c.getText())).doClick();
      ok[0] = Components.find(preferences, AbstractButton.class, c -> "OK".equals(c.getText()));
      // Lays the dialog out again so the OK button's bounds reflect the Startup tab before they
      // are measured.
      preferences.validate();
    });
    // Converts the button's bounds into content-pane coordinates; if the pane's size contains
    // them, OK is not clipped off the dialog.
    Rectangle shown = SwingUtilities.convertRectangle(ok[0].getParent(), ok[0].getBounds(), preferences.getContentPane());
    assertTrue(new Rectangle(preferences.getContentPane().getSize()).contains(shown), "OK at " + shown + " in " + preferences.getContentPane().getSize());
    SwingUtilities.invokeAndWait(ok[0]::doClick);
    // Reads the file back rather than the in-memory settings, so this proves that OK wrote the
    // change to disk.
    assertFalse(ProxyControl.loadConfiguration(file).getStartupConfiguration().isNewSession());
    assertTrue(owner.isAlwaysOnTop());
    SwingUtilities.invokeAndWait(owner::dispose);
  }
}
