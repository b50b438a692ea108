/*
 * Holds one header's name, its mustUnderstand flag and its content, all fixed at construction and
 * returned by the getters as stored.
 */
package com.elnera.protocol;

public class AmfHeader {

	private final String name;
	private final boolean mustUnderstand;
	private final Object content;

	public AmfHeader(String name, boolean mustUnderstand, Object content) {
		this.name = name;
		this.mustUnderstand = mustUnderstand;
		this.content = content;
	}

	public String getName() {
		return name;
	}

	public boolean isMustUnderstand() {
		return mustUnderstand;
	}

	public Object getContent() {
		return content;
	}

}
