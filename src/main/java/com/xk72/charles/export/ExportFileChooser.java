package com.xk72.charles.export;

import com.xk72.charles.gui.lib.FileChooserHelper;

import javax.swing.JFileChooser;

/**
 * The file chooser that saving, exporting and choosing files share, so it opens where the last one
 * was closed.
 */
public class ExportFileChooser {
  /** The one chooser; FileChooserHelper makes it on first use. */
  public static JFileChooser sharedChooser;

  private ExportFileChooser() {
  }

  /**
   * The shared chooser, reset to choose one file with no filters.
   */
  public static JFileChooser createChooser() {
    return FileChooserHelper.getFileChooser();
  }
}
