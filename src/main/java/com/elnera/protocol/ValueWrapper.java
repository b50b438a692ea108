package com.elnera.protocol;

/**
 * A value held as its text, which AmfSerializer writes as a string.
 */
public class ValueWrapper {

	private final String value;

	/**
	 * The text is kept as given.
	 */
	public ValueWrapper(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
