/*
 * Mirrors the inherited session node cache as rows of a sequence table: the table model reads the
 * cache's sortedNodes list, and each insert, removal or update callback fires the matching
 * single-row table event at the node's index.
 */
package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableDataSource;
import com.xk72.charles.gui.session.cache.ModelSelector;
import com.xk72.charles.gui.session.cache.SessionNodeCache;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;

import javax.swing.table.TableModel;

public final class SessionSequenceNavigator extends SessionNodeCache implements TableDataSource<ModelNode> {

	private SessionSequenceTableModel tableModel;

	public SessionSequenceNavigator(Session session, ModelSelector selector) {
		super(session, selector);
	}

	protected final void initialize() {
		// tableModel stays null until this runs, so the row callbacks below depend on it having
		// run first.
		tableModel = new SessionSequenceTableModel(sortedNodes);
	}

	protected final Object createEntry(ModelNode modelNode, int index) {
		tableModel.fireTableRowsInserted(index, index);
		// The navigator itself is stored as the entry value; only the row index matters here.
		return this;
	}

	@Override
	protected final void onEntryRemoved(int index, Object value) {
		tableModel.fireTableRowsDeleted(index, index);
	}

	public final TableModel getTableModel() {
		return tableModel;
	}

	private int rowIndexOf(ModelNode modelNode) {
		return indexOf(modelNode);
	}

	protected final void updateEntry(ModelNode modelNode, Object value) {
		int index = indexOf(modelNode);
		tableModel.fireTableRowsUpdated(index, index);
	}

	public final int getRowIndex(Object o) {
		// Any object that is not a ModelNode makes the cast throw ClassCastException.
		return indexOf((ModelNode)o);
	}
}
