package com.elnera.protocol;

import java.util.ArrayList;

/**
 * A strict array. Equality is by contents, so AmfSerializer writes an equal array as a reference.
 */
public class AMFArray extends ArrayList<Object> implements AmfValue {

	/**
	 * The type name for strict arrays; the map types report their own.
	 */
	public String getType() {
		return "Array";
	}

}
