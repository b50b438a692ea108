package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.FocusSettingsPanel;
import com.xk72.charles.gui.settings.PromptsSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.gui.settings.StartupSettingsPanel;
import com.xk72.charles.gui.settings.UISettingsPanel;
import com.xk72.charles.gui.settings.ViewerMappingsSettingsPanel;
import com.xk72.charles.gui.settings.ViewersSettingsPanel;

import java.awt.Component;
import java.awt.Frame;

import javax.swing.JOptionPane;

/**
 * Opens the settings that are not a proxy's: the Preferences (User Interface, Startup, Viewers and
 * Prompts), the focused hosts and the viewer mappings, each in a settings dialog that saves them
 * on OK.
 */
public class SettingsFrame {
  /**
   * Keys for showSettings.
   */
  public static final String PREFERENCES = "preferences";
  public static final String FOCUSSED = "focussed";
  public static final String VIEWERS_LAUNCHER = "viewersLauncher";

  private SettingsFrame() {
  }

  /**
   * Shows the settings named by the key in a dialog over the window of the component, or over the
   * main window when the component is null.
   */
  public static void showSettings(Component parent, String key) {
    // With no component, the dialog is owned by the main window.
    Frame owner = parent != null ? JOptionPane.getFrameForComponent(parent) : CharlesFrame.getFrame();
    String title;
    SettingsPanel[] panels;
    if (FOCUSSED.equals(key)) {
      FocusSettingsPanel panel = new FocusSettingsPanel(CharlesContext.getInstance().getHostFocusManager());
      title = panel.getTitle();
      panels = new SettingsPanel[] {panel};
    }
    else if (VIEWERS_LAUNCHER.equals(key)) {
      ViewerMappingsSettingsPanel panel = new ViewerMappingsSettingsPanel();
      title = panel.getTitle();
      panels = new SettingsPanel[] {panel};
    }
    else {
      title = "Preferences";
      // Preferences always opens with these four panels.
      panels = new SettingsPanel[] {new UISettingsPanel(), new StartupSettingsPanel(), new ViewersSettingsPanel(), new PromptsSettingsPanel()};
    }
    new SettingsDialog(owner, title, panels).setVisible(true);
  }
}
