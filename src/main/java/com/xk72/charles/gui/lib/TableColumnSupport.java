package com.xk72.charles.gui.lib;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Table set-up shared by the settings tables.
 */
public final class TableColumnSupport {

	private TableColumnSupport() {
	}

	/**
	 * Cells of the given class are drawn greyed out while the table is disabled.
	 */
	public static void configureColumnClass(JTable table, Class<?> columnClass) {
		// Wraps whatever renderer is current, so each call for the same class adds another layer.
		final TableCellRenderer renderer = table.getDefaultRenderer(columnClass);
		table.setDefaultRenderer(columnClass, new TableCellRenderer() {
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component component = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// Set on every paint, because one renderer component is reused for many cells.
				component.setEnabled(table.isEnabled());
				return component;
			}
		});
	}

	/**
	 * A cell edit still open when the table loses focus, such as on a click on OK, is kept.
	 */
	public static void configureTable(JTable table) {
		table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}
}
