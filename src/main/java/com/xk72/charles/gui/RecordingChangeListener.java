/*
 * Turns recording property changes into the tray menu's tick and a tray image scaled to the icon's
 * width.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.awt.Image;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Keeps the tray's Recording tick and icon in step with the recording session.
 */
final class RecordingChangeListener implements PropertyChangeListener {
  private final CheckboxMenuItem item;
  private final TrayIcon trayIcon;

  RecordingChangeListener(CheckboxMenuItem item, TrayIcon trayIcon) {
    this.item = item;
    this.trayIcon = trayIcon;
  }

  public void propertyChange(PropertyChangeEvent e) {
    // Any non-null new value counts as recording, whatever its type.
    boolean recording = e.getNewValue() != null;
    item.setState(recording);
    Image image = TrayIconManager.loadIcon(recording);
    if (image != null) {
      // A height of -1 keeps the aspect ratio; when no image loads, the old one stays.
      trayIcon.setImage(image.getScaledInstance(trayIcon.getSize().width, -1, Image.SCALE_SMOOTH));
    }
  }
}
