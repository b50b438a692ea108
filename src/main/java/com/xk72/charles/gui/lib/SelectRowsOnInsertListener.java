/*
 * On insert events only, focuses the owner's table and selects the inserted range, e.g. rows 5 to
 * 6. The resulting selection change also enables Remove.
 */
package com.xk72.charles.gui.lib;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class SelectRowsOnInsertListener implements TableModelListener {
	private AddRemoveTableHelper owner;

	SelectRowsOnInsertListener(AddRemoveTableHelper owner) {
		this.owner = owner;
	}

	@Override
	public final void tableChanged(TableModelEvent e) {
		if (e.getType() == TableModelEvent.INSERT) {
			owner.table.grabFocus();
			owner.table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
		}
	}
}
