/*
 * Base for Swing views that show the items of a data source and let the user select them. Change
 * and action listeners share one EventListenerList. Subclasses implement item lookup and
 * selection, and call fireStateChanged when their selection changes. forComponent gets a navigator
 * back from its table or tree through the "charles.Navigator" client property that both subclasses
 * set. That property name is the same as navigatorKey.
 */
package com.xk72.charles.gui.navigator;

import com.navigation.source.SourceListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class Navigator<T>
{
	private static String navigatorKey = "charles.Navigator";

	/**
	 * Returns the object itself if it is a navigator. For a JComponent it returns the component's
	 * client property, which is null when unset. For anything else it returns null.
	 */
	public static <Y> Navigator<Y> forComponent(Object object)
	{
		if (object instanceof Navigator)
		{
			return (Navigator<Y>)object;
		}
		else if (object instanceof JComponent)
		{
			return (Navigator<Y>)((JComponent)object).getClientProperty(navigatorKey);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Created on first use and then reused for every stateChanged call. Its source is always this
	 * navigator.
	 */
	private transient ChangeEvent changeEvent = null;
	private EventListenerList listenerList = new EventListenerList();

	protected SourceListener<T> sourceListener;


	// ACCESSORS

	public abstract List<T> getSelectedItems();

	public abstract T getItemAt(int x, int y);

	public abstract void selectAt(int x, int y);

	public abstract boolean selectItem(T item);

	public abstract boolean selectItems(T[] items);

	public abstract Object getDataSource();

	public abstract JComponent getComponent();


	// EVENTS

	public Navigator()
	{
		// Created here, before any subclass constructor body runs, so subclasses can register it
		// with their data source right away.
		this.sourceListener = new SourceListener<T>(this);
	}


	public final void addChangeListener(ChangeListener listener)
	{
		this.listenerList.add(ChangeListener.class, listener);
	}


	private void removeChangeListener(ChangeListener listener)
	{
		this.listenerList.remove(ChangeListener.class, listener);
	}


	public final void addActionListener(ActionListener listener)
	{
		this.listenerList.add(ActionListener.class, listener);
	}


	private void removeActionListener(ActionListener listener)
	{
		this.listenerList.remove(ActionListener.class, listener);
	}


	protected final void fireStateChanged()
	{
		Object[] listeners = this.listenerList.getListenerList();

		// The listener list holds pairs of a class and a listener, so the loop steps by 2 from the
		// last pair. With three listeners the length is 6 and i goes 4, 2, 0, so the listener
		// added last is called first.
		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ChangeListener.class)
			{
				if (this.changeEvent == null)
				{
					this.changeEvent = new ChangeEvent(this);
				}

				((ChangeListener)listeners[i + 1]).stateChanged(this.changeEvent);
			}
		}
	}


	/**
	 * Calls only the ActionListeners, in the same last-added-first order, and passes the caller's
	 * event on unchanged.
	 */
	public final void fireActionPerformed(ActionEvent e)
	{
		Object[] listeners = this.listenerList.getListenerList();

		for (int i = listeners.length - 2; i >= 0; i -= 2)
		{
			if (listeners[i] == ActionListener.class)
			{
				((ActionListener)listeners[i + 1]).actionPerformed(e);
			}
		}
	}
}
