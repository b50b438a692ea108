/*
 * Holds a packet's version and its header and body lists, stored by reference, so later changes to
 * those lists show through the getters.
 */
package com.elnera.protocol;

import java.util.List;

public class AmfPacket {

	private final int version;
	private final List<AmfHeader> headers;
	private final List<AmfBody> bodies;

	public AmfPacket(int version, List<AmfHeader> headers, List<AmfBody> bodies) {
		this.version = version;
		this.headers = headers;
		this.bodies = bodies;
	}

	public int getVersion() {
		return version;
	}

	public List<AmfHeader> getHeaders() {
		return headers;
	}

	public List<AmfBody> getBodies() {
		return bodies;
	}

}
