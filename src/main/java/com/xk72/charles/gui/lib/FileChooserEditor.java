/*
 * A table cell editor whose editing component is a borderless button; clicking it opens a file
 * chooser and ends editing. getTableCellEditorComponent loads the cell's File into currentFile,
 * actionPerformed replaces it only when the user approves, and getCellEditorValue hands
 * currentFile back to the table, so the three run in that order.
 */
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

public class FileChooserEditor extends AbstractCellEditor
        implements ActionListener, TableCellEditor {
    /**
     * Holds the value under edit; it is set from the cell when editing starts and returned as the
     * edited value.
     */
    private File currentFile;
    private final JButton button;
    private int fileSelectionMode;
    private String dialogTitle;
    private String approveButtonText;

    public FileChooserEditor() {
        // JFileChooser.FILES_AND_DIRECTORIES is the default when no mode is given.
        fileSelectionMode = JFileChooser.FILES_AND_DIRECTORIES;
        button = new JButton();
        button.addActionListener(this);
        button.setBorderPainted(false);
    }

    public FileChooserEditor(int mode) {
        // The default constructor runs first so the button and its listener exist; only then is
        // the mode overridden.
        this();
        fileSelectionMode = mode;
    }

    public FileChooserEditor(int mode, String title, String approveText) {
        this();
        fileSelectionMode = mode;
        dialogTitle = title;
        approveButtonText = approveText;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = ExportFileChooser.createChooser();
        chooser.setFileSelectionMode(fileSelectionMode);
        chooser.setSelectedFile(currentFile);
        if (dialogTitle != null) {
            chooser.setDialogTitle(dialogTitle);
        }
        if (approveButtonText != null) {
            chooser.setApproveButtonText(approveButtonText);
        }
        // Cancelling keeps the previous file.
        if (chooser.showOpenDialog(button) == JFileChooser.APPROVE_OPTION) {
            currentFile = chooser.getSelectedFile();
        }
        // Editing stops even on cancel, so the table then stores currentFile, which in that case
        // is still the original cell value.
        fireEditingStopped();
    }

    @Override
    public Object getCellEditorValue() {
        return currentFile;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The cast throws ClassCastException if the column holds anything other than a File or
        // null.
        currentFile = (File) value;
        return button;
    }

    public int getFileSelectionMode() {
        return fileSelectionMode;
    }

    public void setFileSelectionMode(int mode) {
        fileSelectionMode = mode;
    }
}
