/*
 * Calls headerClicked on the numbered model when the header of model column 0 is pressed. The view
 * index is converted to a model index, so the click still works after the user drags columns into
 * a new order.
 */
package com.xk72.charles.gui.lib;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class TableHeaderMouseAdapter extends MouseAdapter {
	private RowTableModel model;
	private AddRemoveTableHelper owner;

	TableHeaderMouseAdapter(AddRemoveTableHelper owner, RowTableModel model) {
		this.owner = owner;
		this.model = model;
	}

	@Override
	public final void mousePressed( MouseEvent e) {
		Point p = new Point(e.getX(), e.getY());

		int col = owner.table.columnAtPoint(p);
		if (col != -1) {
			col = owner.table.convertColumnIndexToModel(col);
			// The cast holds because the helper adds this adapter only for NumberedTableModel
			// instances.
			if (col == 0) {
				((NumberedTableModel) model).headerClicked();
			}
		}
	}
}
