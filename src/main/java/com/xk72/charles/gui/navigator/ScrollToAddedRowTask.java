/*
 * Scrolls the navigator's table to a row after selectItems adds that row to the selection. It is
 * queued to run later on the Swing event thread.
 */
package com.xk72.charles.gui.navigator;

import java.awt.Rectangle;

final class ScrollToAddedRowTask implements Runnable
{
	private int row;
	private TableNavigator navigator;


	ScrollToAddedRowTask(TableNavigator navigator, int row)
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
