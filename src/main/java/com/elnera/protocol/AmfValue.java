package com.elnera.protocol;

/**
 * A value that AmfSerializer can write as a reference once it has been written.
 */
public interface AmfValue {

	/**
	 * A name for the kind of value, such as "Array" or "Object".
	 */
	String getType();

}
