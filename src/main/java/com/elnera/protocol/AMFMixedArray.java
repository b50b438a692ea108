package com.elnera.protocol;

import java.util.LinkedHashMap;

/**
 * String keys to values, kept in the order they were put. Equality is by contents.
 */
public class AMFMixedArray extends LinkedHashMap<String, Object> implements AmfValue {

	public String getType() {
		return "Mixed Array";
	}

	/**
	 * Order is insertion order: putting an existing key again keeps its first place.
	 */
	public Iterable<String> getKeysInOrder() {
		return keySet();
	}

}
