/*
 * Holds one body's target, response and data, fixed at construction and returned as given.
 */
package com.elnera.protocol;

public class AmfBody {

	private final String target;
	private final String response;
	private final Object data;

	public AmfBody(String target, String response, Object data) {
		this.target = target;
		this.response = response;
		this.data = data;
	}

	public String getTarget() {
		return target;
	}

	public String getResponse() {
		return response;
	}

	public Object getData() {
		return data;
	}

}
