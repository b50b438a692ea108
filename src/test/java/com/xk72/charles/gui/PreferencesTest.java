package com.xk72.charles.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyControl;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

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
    for (Window w : Window.getWindows()) {
      if (w instanceof SettingsDialog && w.isShowing()) {
        dialog = (SettingsDialog) w;
      }
    }
    SettingsDialog preferences = dialog;
    AbstractButton[] ok = new AbstractButton[1];
    SwingUtilities.invokeAndWait(() -> {
      JTabbedPane tabs = (JTabbedPane) find(preferences, c -> c instanceof JTabbedPane);
      tabs.setSelectedIndex(tabs.indexOfTab("Startup"));
      ((AbstractButton) find(preferences, c -> c instanceof AbstractButton && "Open a new session".equals(((AbstractButton) c).getText()))).doClick();
      ((AbstractButton) find(preferences, c -> c instanceof AbstractButton && "Window always on top".equals(((AbstractButton) c).getText()))).doClick();
      ok[0] = (AbstractButton) find(preferences, c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText()));
      preferences.validate();
    });
    Rectangle shown = SwingUtilities.convertRectangle(ok[0].getParent(), ok[0].getBounds(), preferences.getContentPane());
    assertTrue(new Rectangle(preferences.getContentPane().getSize()).contains(shown), "OK at " + shown + " in " + preferences.getContentPane().getSize());
    SwingUtilities.invokeAndWait(ok[0]::doClick);
    assertFalse(ProxyControl.loadConfiguration(file).getStartupConfiguration().isNewSession());
    assertTrue(owner.isAlwaysOnTop());
    SwingUtilities.invokeAndWait(owner::dispose);
  }

  private static Component find(Container c, Predicate<Component> match) {
    for (Component child : c.getComponents()) {
      Component found = match.test(child) ? child : child instanceof Container ? find((Container) child, match) : null;
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
