/*
 * On a double or later click, opens the row under the pointer in the owner's row editor; clicks
 * below the last row give -1 and are ignored.
 */
package com.xk72.charles.gui.lib;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class RowDoubleClickListener extends MouseAdapter {
	private AddRemoveTableHelper owner;

	RowDoubleClickListener(AddRemoveTableHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1) {
			int row = owner.table.rowAtPoint(e.getPoint());
			if (row != -1) {
				// The owner's rowEditor is read without a null check; buildPanel attaches this
				// listener only when an editor is set.
				owner.rowEditor.editRow(row, owner.model);
			}
		}
	}
}
