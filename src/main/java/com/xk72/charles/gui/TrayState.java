/*
 * Groups the tray icon, the window and component listeners and the macOS proxy manager as final
 * fields, so one object carries the exact instances that were registered together.
 */
package com.xk72.charles.gui;

import com.xk72.charles.macosx.MacOSXProxyManager;

import java.awt.TrayIcon;

/**
 * What an installed tray icon registered, so that uninstall removes exactly that.
 */
final class TrayState {
  final TrayIcon trayIcon;
  final TrayWindowListener windowListener;
  final TrayComponentListener componentListener;
  final MacOSXProxyManager macOsRegistration;

  TrayState(TrayIcon trayIcon, TrayWindowListener windowListener, TrayComponentListener componentListener, MacOSXProxyManager macOsRegistration) {
    this.trayIcon = trayIcon;
    this.windowListener = windowListener;
    this.componentListener = componentListener;
    this.macOsRegistration = macOsRegistration;
  }
}
