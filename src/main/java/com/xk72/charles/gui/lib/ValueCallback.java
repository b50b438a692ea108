package com.xk72.charles.gui.lib;

/**
 * Receives the value of a form once it has been saved.
 */
public interface ValueCallback<T> {

	void accept(T value);
}
