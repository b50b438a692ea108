/*
 * Edits one value of type T by loading it into this panel with setValue and showing the panel in a
 * SettingsDialog.SubSettingsDialog owned by the parent component. Table edits attach a
 * RowChangeListener given the row index, where -1 marks a new row. editDirect attaches a
 * DirectEditListener given a callback instead.
 */
package com.xk72.charles.gui.lib;

import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.awt.Component;

public abstract class AbstractSettingsFormPanel<T> extends SettingsPanel implements RowEditor<T> {
   private final Component parent;

   public AbstractSettingsFormPanel(String title, Component component) {
      super(title);
      parent = component;
   }

   public abstract T getValue();
   public abstract void setValue(T t);

   public void editRow(int row, RowTableModel<T> rowTableModel) {
      showEditDialog(rowTableModel.getRowAt(row), row, rowTableModel);
   }

   public void newRow(T mapping, RowTableModel<T> rowTableModel) {
      showEditDialog(mapping, -1, rowTableModel);
   }

   private void showEditDialog(T mapping, int rowIdx, RowTableModel<T> rowTableModel) {
      // setValue runs before the dialog is built, so the form shows the value being edited.
      setValue(mapping);
      SettingsDialog.SubSettingsDialog settingsDialog = new SettingsDialog.SubSettingsDialog(parent, getTitle(), this);
      settingsDialog.addChangeListener(new RowChangeListener(this, rowIdx, rowTableModel));
      settingsDialog.setVisible(true);
   }

   public void editDirect(T mapping, ValueCallback<T> valueCallback) {
      setValue(mapping);
      SettingsDialog.SubSettingsDialog settingsDialog = new SettingsDialog.SubSettingsDialog(parent, getTitle(), this);
      settingsDialog.addChangeListener(new DirectEditListener(this, valueCallback));
      settingsDialog.setVisible(true);
   }

}
