/*
 * Builds and owns the single system-tray icon for the main frame. install assembles a popup of
 * checkbox items, most wired to an item listener that toggles a setting and a change listener that
 * mirrors outside changes back, then adds the icon to the SystemTray and records the icon and
 * frame listeners in the static tray holder. uninstall uses that holder to remove the icon and
 * detach the same listeners, and showMessage posts balloon messages through it. All of them treat
 * a null holder as not installed.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.gui.lib.ImageLoader;
import com.xk72.charles.macosx.MacOSXProxyManager;
import com.xk72.charles.tools.breakpoints.BreakpointsTool;
import com.xk72.charles.win32.WindowsProxyManager;

import java.awt.AWTException;
import java.awt.CheckboxMenuItem;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class TrayIconManager {
  private static final String showLabel = "Show Charles";
  private static final String hideLabel = "Hide Charles";
  private static final Logger log = Logger.getLogger("com.xk72.charles.win32.gui.TrayIconUtils");

  /**
   * Null whenever no icon is installed; assigned only after SystemTray.add succeeds, and volatile
   * so other threads see install and uninstall.
   */
  private static volatile TrayState tray;

  public static void install(final CharlesFrame frame) {
    // A second call, or a platform without a system tray, adds nothing.
    if (tray != null || !SystemTray.isSupported()) {
      return;
    }

    final CharlesContext context = CharlesContext.getInstance();
    final ActionListener bringToFrontListener = new BringToFrontListener(frame);
    try {
      final PopupMenu popup = new PopupMenu();

      MenuItem item = new MenuItem();
      item.addActionListener(new TrayActionListener(frame, bringToFrontListener));

      // The initial label follows the frame's current state; afterwards the window, component and
      // Mac OS visibility listeners keep it current.
      if (frame.isShowing() && frame.getState() == Frame.NORMAL) {
        item.setLabel(hideLabel);
      }
      else {
        item.setLabel(showLabel);
      }

      // These listener instances go into the holder because uninstall must remove exactly them
      // from the frame.
      TrayWindowListener windowListener = new TrayWindowListener(item);
      frame.addWindowListener(windowListener);

      TrayComponentListener componentListener = new TrayComponentListener(item);
      frame.addComponentListener(componentListener);

      // registration of the application visibility listener, needed to remove it again on uninstall
      final MacOSXProxyManager macOsRegistration;
      if (MacOSXProxyManager.isSupported()) {
        macOsRegistration = MacOSXProxyManager.getInstance().addVisibilityListener(new MacOsTrayListener(item));
      }
      else {
        macOsRegistration = null;
      }

      popup.add(item);
      popup.addSeparator();

      final Image image = loadIcon(context.getProxyManager().getRecordingSession() != null);
      // A throwaway TrayIcon reports the platform's icon size; the image is scaled to that width
      // with height -1 to keep its aspect ratio, which is why auto-sizing is switched off.
      final Dimension iconSize = new TrayIcon(image).getSize();
      final TrayIcon trayIcon = new TrayIcon(image.getScaledInstance(iconSize.width, -1, Image.SCALE_SMOOTH));
      trayIcon.setImageAutoSize(false);
      trayIcon.setToolTip("Charles Web Debugging Proxy");
      trayIcon.addActionListener(bringToFrontListener);

      CheckboxMenuItem recordingItem = new CheckboxMenuItem("Recording");
      // Setting the state in code does not fire an ItemEvent, so initialising items cannot trigger
      // their listeners and the listeners' own setState calls cannot loop.
      recordingItem.setState(context.getProxyManager().getRecordingSession() != null);
      recordingItem.addItemListener(new RecordingItemListener(context, recordingItem, frame));

      popup.add(recordingItem);

      CheckboxMenuItem throttlingItem = new CheckboxMenuItem("Throttling");
      throttlingItem.setState(context.getProxyManager().isThrottling());
      throttlingItem.addItemListener(new ThrottlingItemListener(context, throttlingItem));

      popup.add(throttlingItem);

      // Changes to recording and throttling made elsewhere reach these items through property
      // listeners on the proxy manager.
      context.getProxyManager().addPropertyChangeListener("recordingSession", new RecordingChangeListener(recordingItem, trayIcon));
      context.getProxyManager().addPropertyChangeListener("throttling", new ThrottlingChangeListener(throttlingItem));

      final BreakpointsTool breakpointsTool = context.getTool(BreakpointsTool.class);
      CheckboxMenuItem breakpointsItem = new CheckboxMenuItem("Breakpoints");
      breakpointsItem.addItemListener(new BreakpointsItemListener(breakpointsTool, breakpointsItem));
      breakpointsItem.setState(breakpointsTool.isActive());

      popup.add(breakpointsItem);

      breakpointsTool.addToolListener(new BreakpointsToolListener(breakpointsItem));

      popup.addSeparator();

      // OS proxy items appear only where their manager reports support; the Firefox item below is
      // added unconditionally.
      if (WindowsProxyManager.isSupported()) {
        final CheckboxMenuItem proxyItem = new CheckboxMenuItem("Windows Proxy");
        proxyItem.setState(WindowsProxyManager.isProxyEnabled());

        proxyItem.addItemListener(new WindowsProxyItemListener(proxyItem));

        WindowsProxyManager.addPropertyChangeListener(new WindowsProxyChangeListener(proxyItem));

        popup.add(proxyItem);
      }
      if (MacOSXProxyManager.isSupported()) {
        final CheckboxMenuItem proxyItem = new CheckboxMenuItem("Mac OS X Proxy");
        proxyItem.setState(MacOSXProxyManager.getInstance().isProxyEnabled());

        proxyItem.addItemListener(new MacOsProxyItemListener(proxyItem));

        MacOSXProxyManager.getInstance().addPropertyChangeListener(new MacOsProxyChangeListener(proxyItem));

        popup.add(proxyItem);
      }

      final CheckboxMenuItem firefoxItem = new CheckboxMenuItem("Mozilla Firefox Proxy");
      firefoxItem.setState(FirefoxProxyManager.isProxyEnabled());

      firefoxItem.addItemListener(new FirefoxProxyItemListener(firefoxItem));

      FirefoxProxyManager.addPropertyChangeListener(new FirefoxProxyChangeListener(firefoxItem));

      popup.add(firefoxItem);

      popup.addSeparator();

      final ExternalProxyConfiguration externalProxyConfiguration = CharlesContext.getInstance().getConfiguration().getExternalProxyConfiguration();

      CheckboxMenuItem externalProxyItem = new CheckboxMenuItem("External Proxy Servers");
      externalProxyItem.setState(externalProxyConfiguration.isEnabled());
      externalProxyItem.addItemListener(new ExternalProxyItemListener(externalProxyConfiguration));
      externalProxyConfiguration.addPropertyChangeListener(new ExternalProxyChangeListener(externalProxyItem));

      popup.add(externalProxyItem);

      popup.addSeparator();

      // The label uses "Quit" when the Mac OS manager is supported and "Exit" otherwise; either
      // runs the frame's quit action.
      item = new MenuItem(MacOSXProxyManager.isSupported() ? "Quit Charles" : "Exit Charles");
      item.addActionListener(frame.quitAction);

      popup.add(item);
      trayIcon.setPopupMenu(popup);
      // This add is the call that can throw AWTException, so the holder is created only after it
      // succeeds.
      SystemTray.getSystemTray().add(trayIcon);

      tray = new TrayState(trayIcon, windowListener, componentListener, macOsRegistration);
    }
    catch (AWTException e) {
      // On failure the warning is logged and tray stays null, so isInstalled reports false and a
      // later install may try again.
      log.log(Level.WARNING, e.toString(), e);
    }
  }

  static Image loadIcon(boolean recording) {
    return ImageLoader.loadImage(iconPath(recording));
  }

  /**
   * The Mac OS manager's support picks the gradient PNGs, otherwise the 16x16 GIFs; for example
   * recording without Mac support gives "/charles_recording_16x16.gif".
   */
  private static String iconPath(boolean recording) {
    if (MacOSXProxyManager.isSupported()) {
      return recording ? "/charles_gradient_recording.png" : "/charles_gradient.png";
    }
    return recording ? "/charles_recording_16x16.gif" : "/charles_16x16.gif";
  }

  public static void uninstall(CharlesFrame frame) {
    // No-op when nothing is installed; otherwise undoes install and clears the holder so install
    // can run again.
    if (tray != null) {
      SystemTray.getSystemTray().remove(tray.trayIcon);
      frame.removeWindowListener(tray.windowListener);
      frame.removeComponentListener(tray.componentListener);
      // The visibility registration is removed only under the same support check that created it;
      // elsewhere the holder keeps null.
      if (MacOSXProxyManager.isSupported()) {
        MacOSXProxyManager.getInstance().removeVisibilityListener(tray.macOsRegistration);
      }
      tray = null;
    }
  }

  public static boolean isInstalled() {
    return tray != null;
  }

  private static void showError(String caption, String message) {
    showMessage(caption, message, TrayIcon.MessageType.ERROR);
  }

  public static void showWarning(String caption, String message) {
    showMessage(caption, message, TrayIcon.MessageType.WARNING);
  }

  private static void showInfo(String caption, String message) {
    showMessage(caption, message, TrayIcon.MessageType.INFO);
  }

  private static void showMessage(String caption, String message, TrayIcon.MessageType type) {
    // Messages are dropped when no icon is installed and whenever the Mac OS manager is supported,
    // so on Mac OS these calls do nothing.
    if (tray != null && !MacOSXProxyManager.isSupported()) {
      tray.trayIcon.displayMessage(caption, message, type);
    }
  }
}
