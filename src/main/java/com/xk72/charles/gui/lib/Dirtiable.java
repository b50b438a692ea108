package com.xk72.charles.gui.lib;

/**
 * Something that can be marked dirty.
 */
public interface Dirtiable {
	
	/**
	 * The dirty flag is kept and reported by the implementation.
	 */
	public boolean isDirty();
	
	public void setDirty(boolean dirty);
	
	public void setDirty();

}
