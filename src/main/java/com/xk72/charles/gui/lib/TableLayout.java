package com.xk72.charles.gui.lib;

import javax.swing.JTable;

/**
 * Sizes the columns of a table each time the table lays itself out.
 */
public interface TableLayout {

	/**
	 * Called on every layout, so it must give the same result when it is repeated.
	 */
	void layout(JTable table);
}
