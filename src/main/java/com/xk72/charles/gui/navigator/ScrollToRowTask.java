/*
 * Queued by TableNavigator.selectItem. It finds the row's position by assuming every row has the
 * same height: row 5 at height 20 starts at y=100.
 */
package com.xk72.charles.gui.navigator;

import java.awt.Rectangle;

final class ScrollToRowTask implements Runnable
{
	private int row;
	private TableNavigator navigator;


	ScrollToRowTask(TableNavigator navigator, int row)
	{
		this.navigator = navigator;
		this.row = row;
	}


	public final void run()
	{
		Rectangle rect = new Rectangle(
			0,
			this.row * this.navigator.table.getRowHeight(),
			1,
			this.navigator.table.getRowHeight());

		this.navigator.table.scrollRectToVisible(rect);
	}
}
