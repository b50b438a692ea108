/*
 * Dialog panel that shows a reason and file name, with a retry warning on later attempts, above a
 * password field.
 */
package com.xk72.charles;

import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;
import java.io.File;

import javax.swing.JPasswordField;

final class PasswordSettingsPanel extends SettingsPanel {

  /**
   * Read by the loader after the modal dialog closes.
   */
  final JPasswordField passwordField;
  final PKCS12CertificateLoader loader;

  PasswordSettingsPanel(PKCS12CertificateLoader loader, File file, String reason, boolean showRetryMsg) {
    super("Client SSL Certificate Password");
    this.loader = loader;

    setLayout(FormUtils.createWideLayout());

    String s = showRetryMsg ? "Incorrect password. Please try again.\n\n" : "";
    // The reason and the file name (not the full path) are shown under the optional retry line.
    s += reason + "\nPlease enter the password for your certificate: " + file.getName();
    Component description = FormUtils.createTextArea(s);
    add(description);
    passwordField = new JPasswordField();
    add(passwordField);
  }

  /**
   * Nothing is stored here; the loader reads the field itself.
   */
  public final boolean save() {
    return true;
  }

}
