/*
 * Keeps one JFileChooser in ExportFileChooser.sharedChooser and hands it out for reuse, creating
 * it on first request.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.export.ExportFileChooser;

import java.io.File;

import javax.swing.JFileChooser;

public final class FileChooserHelper {
    private static JFileChooser fileChooser;

    public static JFileChooser getFileChooser() {
        if (ExportFileChooser.sharedChooser == null) {
            String currentDirectory;
            File file;
            // On first use the chooser starts in the configured current directory. When no
            // directory is set, or it no longer exists, it starts in JFileChooser's default
            // directory.
            if ((currentDirectory = CharlesContext.getInstance().getConfiguration().getStartupConfiguration().getCurrentDirectory()) == null || !(file = new File(currentDirectory)).exists()) {
                file = null;
            }
            ExportFileChooser.sharedChooser = file != null ? new JFileChooser(file) : new JFileChooser();
        }
        // Every call resets the filters, title, button text and selection modes, so settings left
        // by an earlier caller don't carry into this one.
        ExportFileChooser.sharedChooser.resetChoosableFileFilters();
        ExportFileChooser.sharedChooser.setDialogTitle(null);
        ExportFileChooser.sharedChooser.setApproveButtonText(null);
        ExportFileChooser.sharedChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        ExportFileChooser.sharedChooser.setMultiSelectionEnabled(false);
        return ExportFileChooser.sharedChooser;
    }

    public static JFileChooser getCurrentFileChooser() {
        // May return null before getFileChooser has run once, and applies no reset.
        return ExportFileChooser.sharedChooser;
    }

}
