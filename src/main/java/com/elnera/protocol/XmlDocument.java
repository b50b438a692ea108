/*
 * Immutable holder for an XML string, which AmfSerializer writes after the XML_DOCUMENT marker as
 * a long UTF string.
 */
package com.elnera.protocol;

public final class XmlDocument implements AmfValue {

	private final String xml;

	public XmlDocument(String xml) {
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
