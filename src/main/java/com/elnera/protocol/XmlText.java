/*
 * Immutable holder whose getXml and toString both return the constructor's string, with getType
 * reporting "XML".
 */
package com.elnera.protocol;

/**
 * Wrapper for an XML document.
 */
public final class XmlText implements AmfValue {

	private final String xml;

	public XmlText(String xml) {
		this.xml = xml;
	}

	public final String getType() {
		return "XML";
	}

	public final String getXml() {
		return this.xml;
	}

	public final String toString() {
		return xml;
	}

}
