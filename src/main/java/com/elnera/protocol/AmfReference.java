package com.elnera.protocol;

/**
 * Stands for an object or array that the same header set or body holds earlier.
 */
public class AmfReference {

	private final AmfValue referencee;

	/**
	 * Holds the earlier value itself rather than an index to it.
	 */
	public AmfReference(AmfValue referencee) {
		this.referencee = referencee;
	}

	public AmfValue getReferencee() {
		return referencee;
	}

}
