package com.xk72.charles.gui.navigator;

import com.navigation.source.SourceListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners of a data source and notifies them of item changes.
 *
 * This implementation is thread-safe.
 */
public class ListenerRegistry<T>
{
	/**
	 * Copy-on-write lets listeners be added or removed during notification without upsetting the
	 * loop.
	 */
	private final List<SourceListener<T>> listeners = new CopyOnWriteArrayList<SourceListener<T>>();


	/**
	 * Every listener gets sourceChanged; the changed item itself is not passed on.
	 */
	public final void notifyItemChanged(T t)
	{
		for (SourceListener<T> l : this.listeners)
		{
			l.sourceChanged();
		}
	}

	public final void notifyItemRemoved(T t)
	{
		for (SourceListener<T> l : this.listeners)
		{
			l.itemRemoved(t);
		}
	}

	public final void addListener(SourceListener<T> listener)
	{
		this.listeners.add(listener);
	}


	public final void removeListener(SourceListener<T> listener)
	{
		this.listeners.remove(listener);
	}
}
