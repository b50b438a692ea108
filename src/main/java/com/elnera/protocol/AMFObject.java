/*
 * An AMFMixedArray whose getType reports "Object"; keys keep their insertion order.
 */
package com.elnera.protocol;

public class AMFObject extends AMFMixedArray {

	public String getType() {
		return "Object";
	}

}
