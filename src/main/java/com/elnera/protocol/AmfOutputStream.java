package com.elnera.protocol;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AmfOutputStream extends DataOutputStream {

	public AmfOutputStream(OutputStream out) {
		super(out);
	}

	/**
	 * Writes the UTF-8 byte count as four bytes, then the bytes.
	 */
	public void writeLongUTF(String value) throws IOException {
		byte[] bytes = value.getBytes("UTF-8");
		// The byte count, not the char count: "é" is one char but two UTF-8 bytes, so the length
		// is 2.
		writeInt(bytes.length);
		write(bytes);
	}

}
