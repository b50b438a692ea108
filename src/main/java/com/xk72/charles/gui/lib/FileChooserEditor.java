package com.xk72.charles.gui.lib;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import com.xk72.charles.export.ExportFileChooser;

/**
 * Edits a File cell through a button that opens a file chooser; the edited value is the chosen
 * file.
 */
public class FileChooserEditor extends AbstractCellEditor
        implements ActionListener, TableCellEditor {
    private File currentFile;
    private final JButton button;
    private int fileSelectionMode;
    private String dialogTitle;
    private String approveButtonText;

    public FileChooserEditor() {
        // 2 is JFileChooser.FILES_AND_DIRECTORIES, the default when no mode is given.
        fileSelectionMode = 2;
        button = new JButton();
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    public FileChooserEditor(int i) {
        // Chains to the no-arg constructor so the button and its listener exist before the mode is
        // overridden.
        this();
        fileSelectionMode = i;
    }

    public FileChooserEditor(int i, String s, String s1) {
        this();
        fileSelectionMode = i;
        dialogTitle = s;
        approveButtonText = s1;
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        JFileChooser jfilechooser = ExportFileChooser.createChooser();
        jfilechooser.setFileSelectionMode(fileSelectionMode);
        // Starts the chooser at the cell's current file; null leaves the chooser's default.
        jfilechooser.setSelectedFile(currentFile);
        if (dialogTitle != null) {
            jfilechooser.setDialogTitle(dialogTitle);
        }
        if (approveButtonText != null) {
            jfilechooser.setApproveButtonText(approveButtonText);
        }
        // 0 is JFileChooser.APPROVE_OPTION; cancelling keeps the previous file.
        int i = jfilechooser.showOpenDialog(button);
        if (i == 0) {
            currentFile = jfilechooser.getSelectedFile();
        }
        // Editing is stopped even on cancel, so the table commits the unchanged value.
        fireEditingStopped();
    }

    @Override
    public Object getCellEditorValue() {
        return currentFile;
    }

    @Override
    public Component getTableCellEditorComponent(JTable jtable, Object obj, boolean flag, int i, int j) {
        // The cell value must be a File or null, otherwise the cast throws.
        currentFile = (File) obj;
        return button;
    }

    public int getFileSelectionMode() {
        return fileSelectionMode;
    }

    public void setFileSelectionMode(int i) {
        fileSelectionMode = i;
    }
}
