/*
 * An IOException that carries only a message, with no cause.
 */
package com.elnera.protocol;

import java.io.IOException;

public class AMFException extends IOException {

	public AMFException(String message) {
		super(message);
	}

}
