package com.xk72.charles.gui.session.tables;

import com.xk72.charles.gui.navigator.TableDataSource;
import com.xk72.charles.gui.navigator.TableNavigator;
import com.xk72.charles.model.ModelNode;

/**
 Provides a detail table of model nodes, with navigation capabilities.
 */
public final class TransactionTableNavigator extends TableNavigator<ModelNode> {

	/**
	 * Registers the icon renderer for the ModelNode column class so column 0 shows icons.
	 */
	public TransactionTableNavigator(TableDataSource dataSource) {
		super(dataSource);
		table.setDefaultRenderer(ModelNode.class, new TransactionIconTableCellRenderer());
	}
}
