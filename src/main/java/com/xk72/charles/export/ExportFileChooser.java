package com.xk72.charles.export;

import com.xk72.charles.gui.lib.FileChooserHelper;

import javax.swing.JFileChooser;

/**
 * The file chooser the program shares, so each dialog opens in the folder last used.
 */
public final class ExportFileChooser {
  /** Made and reset by FileChooserHelper. */
  public static JFileChooser sharedChooser;

  /**
   * The private constructor prevents instances; callers use the static members.
   */
  private ExportFileChooser() {
  }

  /**
   * The shared chooser without the filters, title and button text an earlier caller gave it.
   */
  public static JFileChooser createChooser() {
    return FileChooserHelper.getFileChooser();
  }
}
