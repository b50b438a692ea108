/*
 * Builds the Proxy menu: recording, throttling, the proxy tools list, system proxy toggles, the
 * Firefox proxy toggle and the settings actions. Each toggle pairs two listeners. An item listener
 * pushes the user's choice to a manager, and a property change listener pulls the manager's state
 * back into the check box, so the menu also follows changes made elsewhere. The Windows and Mac
 * items are added only when their managers report support, but the Firefox item is always added.
 * The external proxy and remote control items read their check state from the configuration on
 * every query instead of storing it.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.ThrottleSettingsPanel;
import com.xk72.charles.macosx.MacOSXProxyManager;
import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.tools.gui.ToolCheckBoxMenuItem;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.charles.win32.WindowsProxyManager;

import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;

public class ProxyMenu extends JMenu {
  public ProxyMenu(String title, final CharlesFrame frame) {
    super(title);

    final CharlesContext context = CharlesContext.getInstance();

    // The cast holds because createRecordingMenuItem builds a JCheckBoxMenuItem. The item starts
    // disabled, and its listeners enable it once a session frame is selected or recording begins.
    final JCheckBoxMenuItem recordingMenuItem = (JCheckBoxMenuItem) createRecordingMenuItem(frame);
    recordingMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    add(recordingMenuItem);
    add(frame.recordingSettingsAction);
    addSeparator();

    final JCheckBoxMenuItem throttleMenuItem = new JCheckBoxMenuItem("Throttling");
    throttleMenuItem.setMnemonic('t');
    throttleMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    add(throttleMenuItem);
    // The item listener turns throttling on or off in the proxy manager. The listener registered
    // for the "throttling" property copies the manager's value back, so a change made from
    // elsewhere also moves the check mark.
    throttleMenuItem.addItemListener(new ThrottlingItemListener(this, context));
    context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingStateListener(this, throttleMenuItem));

    // add(Action) returns the menu item it creates, which is kept so its Shift-modified
    // accelerator can be set. Each choice opens a fresh settings dialog.
    JMenuItem throttleSettingsMenuItem = add(new AbstractAction("Throttle Settings...") {
      public void actionPerformed(ActionEvent e) {
        new SettingsDialog(frame, "Throttle Settings", new ThrottleSettingsPanel()).setVisible(true);
      }
    });
    throttleSettingsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK));

    // The tool list uses null entries as group breaks: each null becomes a separator and every
    // other tool becomes a check box item.
    java.util.List<Tool> tools = context.getProxyTools();
    for (Tool tool : tools) {
      if (tool != null) {
        add(new ToolCheckBoxMenuItem(tool, true));
      } else {
        addSeparator();
      }
    }

    addSeparator();

    // This item appears only where the Windows proxy manager reports support, and its check box
    // starts from the current proxy state.
    if (WindowsProxyManager.isSupported()) {
      JCheckBoxMenuItem windowsProxyItem = new JCheckBoxMenuItem("Windows Proxy");
      windowsProxyItem.setSelected(WindowsProxyManager.isProxyEnabled());
      windowsProxyItem.setMnemonic('w');
      windowsProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK));
      WindowsProxyItemListener windowsProxyListener = new WindowsProxyItemListener(this);
      windowsProxyItem.addItemListener(windowsProxyListener);
      // The state listener gets this same item listener instance, so it can detach exactly that
      // listener while syncing.
      WindowsProxyManager.addPropertyChangeListener(new WindowsProxyStateListener(this, windowsProxyItem, windowsProxyListener));
      add(windowsProxyItem);
    }

    // Same wiring as the Windows item, but against the Mac OS X manager's shared instance.
    if (MacOSXProxyManager.isSupported()) {
      JCheckBoxMenuItem macProxyItem = new JCheckBoxMenuItem("Mac OS X Proxy");
      macProxyItem.setSelected(MacOSXProxyManager.getInstance().isProxyEnabled());
      macProxyItem.setMnemonic('m');
      macProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK));
      MacProxyItemListener macProxyListener = new MacProxyItemListener(this);
      macProxyItem.addItemListener(macProxyListener);
      MacOSXProxyManager.getInstance().addPropertyChangeListener(new MacProxyStateListener(this, macProxyItem, macProxyListener));
      add(macProxyItem);
    }

    // Added unconditionally, unlike the two platform items above.
    JCheckBoxMenuItem firefoxProxyItem = new JCheckBoxMenuItem("Mozilla Firefox Proxy");
    firefoxProxyItem.setSelected(FirefoxProxyManager.isProxyEnabled());
    firefoxProxyItem.setMnemonic('f');
    firefoxProxyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK));
    FirefoxProxyItemListener firefoxProxyListener = new FirefoxProxyItemListener(this);
    firefoxProxyItem.addItemListener(firefoxProxyListener);
    // Firefox's manager fires the same "enabled" property as the Windows one
    FirefoxProxyManager.addPropertyChangeListener(new WindowsProxyStateListener(this, firefoxProxyItem, firefoxProxyListener));
    add(firefoxProxyItem);

    addSeparator();
    add(frame.proxySettingsAction);
    add(frame.accessControlSettingsAction);
    JCheckBoxMenuItem externalProxySettingsMenuItem = new JCheckBoxMenuItem(frame.externalProxySettingsAction);
    // Overriding isSelected makes the check mark read the external proxy configuration every time,
    // so it shows the saved setting instead of the model's own toggled flag.
    externalProxySettingsMenuItem.setModel(new JToggleButton.ToggleButtonModel() {
      @Override
      public boolean isSelected() {
        return context.getConfiguration().getExternalProxyConfiguration().isEnabled();
      }
    });
    add(externalProxySettingsMenuItem);
    JCheckBoxMenuItem remoteControlSettingsMenuItem = new JCheckBoxMenuItem(frame.remoteControlSettingsAction);
    // Same approach for remote control: the check mark always shows the configuration's enabled
    // flag.
    remoteControlSettingsMenuItem.setModel(new JToggleButton.ToggleButtonModel() {
      @Override
      public boolean isSelected() {
        return context.getConfiguration().getRemoteControlConfiguration().isEnabled();
      }
    });
    add(remoteControlSettingsMenuItem);
    add(frame.clientSSLCertificatesAction);
  }

  /**
   * Creates the recording check box and attaches three listeners. One acts on user toggles, one
   * tracks which frame is selected, and one follows the proxy manager's recording session to
   * update the text, check mark and enabled state.
   */
  private JMenuItem createRecordingMenuItem(CharlesFrame frame) {
    JCheckBoxMenuItem recordingItem = new JCheckBoxMenuItem("Start Recording");
    // Disabled until a listener enables it, because recording needs a selected session frame.
    recordingItem.setEnabled(false);

    recordingItem.addItemListener(new RecordingItemListener(this, frame));
    frame.addPropertyChangeListener(new SelectedFrameListener(this, recordingItem));
    CharlesContext.getInstance().getProxyManager().addPropertyChangeListener(new RecordingSessionListener(this, recordingItem, frame));

    return recordingItem;
  }

  /**
   * The proxy item listeners call this when enabling a system or browser proxy returns false; the
   * message goes through the context's error reporting.
   */
  public static void reportProxyServersInactive() {
    CharlesContext.getInstance().error("One or more of the required proxy servers are not currently active. Please check the Proxy Settings.");
  }
}
