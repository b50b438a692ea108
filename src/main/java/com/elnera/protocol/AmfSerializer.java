/*
 * Writes an AmfPacket as AMF0 bytes: version, header count, then each header's name,
 * must-understand flag and value, then body count and each body's target, response and value. Each
 * value is a data block with a four-byte length ahead of it. writeValue dispatches on the value's
 * runtime type, and objects, arrays, mixed arrays and typed objects are recorded so a repeat is
 * written as a reference index. The output stream and reference list are instance fields, so an
 * instance handles one serialization at a time.
 */
package com.elnera.protocol;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * AMF Serializer
 */
public class AmfSerializer implements AmfConstants {

	/**
	 * Replaced by every serialize call and swapped temporarily by writeDataBlock; all write
	 * helpers go through it.
	 */
	protected AmfOutputStream out;
	
	/**
	 * Lookup uses List.indexOf, which compares with equals, so what counts as a repeat depends on
	 * the value classes' equals.
	 */
	private List<AmfValue> references;
	
	private boolean outputTrueDataBlockLengths = true;

	public byte[] serialize(AmfPacket packet) throws IOException {
		ByteArrayOutputStream bOut = new ByteArrayOutputStream();
		serialize(packet, bOut);
		return bOut.toByteArray();
	}

	public void serialize(AmfPacket amfPacket, OutputStream cOut) throws IOException {
	  out =  new AmfOutputStream(cOut);

    out.writeShort(amfPacket.getVersion());
    
    int nheaders = amfPacket.getHeaders().size();
    out.writeShort(nheaders);
    // Headers share one reference table, and each body gets a fresh one at the start of its loop,
    // so an index never points into another body.
    resetReferences();
    
    for (int i = 0; i < nheaders; i++) {
      AmfHeader header = amfPacket.getHeaders().get(i);
      
      writeString(header.getName());
      writeBoolean(header.isMustUnderstand());
      writeDataBlock(header.getContent());
    }
    
    int nbodies = amfPacket.getBodies().size();
    out.writeShort(nbodies);
    
    for (int i = 0; i < nbodies; i++) {
      resetReferences();
      AmfBody body = amfPacket.getBodies().get(i);
      
      writeString(body.getTarget());
      writeString(body.getResponse());
      writeDataBlock(body.getData());
    }
    
    out.close();
	}
	
	protected void resetReferences() {
		references = new ArrayList<AmfValue>();
	}
		
	private void writeHeaders(AmfPacket amfPacket) throws IOException {
		out.writeShort(amfPacket.getVersion());
		
		int nheaders = amfPacket.getHeaders().size();
		out.writeShort(nheaders);
		resetReferences();
		
		for (int i = 0; i < nheaders; i++) {
			AmfHeader header = amfPacket.getHeaders().get(i);
			
			writeString(header.getName());
			writeBoolean(header.isMustUnderstand());
			writeDataBlock(header.getContent());
		}
	}
	
	private void writeBodies(AmfPacket amfPacket) throws IOException {
		int nbodies = amfPacket.getBodies().size();
		out.writeShort(nbodies);
		
		for (int i = 0; i < nbodies; i++) {
			resetReferences();
			AmfBody body = amfPacket.getBodies().get(i);
			
			writeString(body.getTarget());
			writeString(body.getResponse());
			writeDataBlock(body.getData());
		}
	}

	/**
	 * With true lengths on, out is pointed at an in-memory buffer, the value is written there, and
	 * then the buffer size and bytes go to the saved stream before out is restored; e.g. a null
	 * value gives length 1 then byte 0x05. Otherwise -1 is written as the length and the value
	 * streams straight out.
	 */
	private void writeDataBlock(Object content) throws IOException {
		if (outputTrueDataBlockLengths) {
			// serialize into a buffer first so the real length can be written ahead of the data
			ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
			AmfOutputStream byteOut = new AmfOutputStream(byteOutput);
			AmfOutputStream prevOut = out;
			out = byteOut;
			writeValue(content);
			byteOut.close();
			prevOut.writeInt(byteOutput.size());
			prevOut.write(byteOutput.toByteArray());
			out = prevOut;
		} else {
			out.writeInt(-1);
			writeValue(content);
		}
	}
	
	/**
	 * AMFTypedObject is tested before AMFObject and AMFMixedArray before AMFArray, so a value
	 * matching both takes the first branch; any Number becomes a double.
	 */
	protected void writeValue(Object value) throws IOException {
		if (value == null) {
			out.writeByte(NULL);
		} else if (value instanceof Number) {
			out.writeByte(NUMBER);
			writeNumber((Number)value);
		} else if (value instanceof Boolean) {
			out.writeByte(BOOLEAN);
			writeBoolean((Boolean)value);
		} else if (value instanceof ValueWrapper) {
			writeWrappedValue((ValueWrapper)value);
		} else if (value instanceof String) {
			writeStringValue((String)value);
		} else if (value instanceof AMFTypedObject) {
			writeTypedObject((AMFTypedObject)value);
		} else if (value instanceof AMFObject) {
			writeObject((AMFObject)value);
		} else if (value instanceof AmfReference) {
			// The wrapped value goes through writeValue again, so it still gets the reference
			// check.
			writeValue(((AmfReference)value).getReferencee());
		} else if (value instanceof AMFMixedArray) {
			writeMixedArray((AMFMixedArray)value);
		} else if (value instanceof AMFArray) {
			writeArray((AMFArray)value);
		} else if (value instanceof AmfUndefined) {
			out.writeByte(UNDEFINED);
		} else if (value instanceof AmfDate) {
			out.writeByte(DATE);
			writeDate((AmfDate)value);
		} else if (value instanceof AmfAvmPlus) {
			// Only the marker byte is written, with nothing after it.
			out.writeByte(AS_OBJECT);
		} else if (value instanceof XmlDocument) {
			out.writeByte(XML_DOCUMENT);
			writeXmlDocument((XmlDocument)value);
		} else {
			throw new AMFException("AMF contained unrecognised type: " + value.getClass().getName());
		}
	}

	/**
	 * Returns false and records the value on first sight; a later equal value writes REFERENCE
	 * plus its index, e.g. an array seen first at index 0 comes out as 0x07 0x00 0x00.
	 */
	private boolean writeReferenceIfSeen(AmfValue value) throws IOException {
		int index;
		if ((index = references.indexOf(value)) != -1) {
			writeReference(index);
			return true;
		} else {
			references.add(value);
			return false;
		}
	}
	
	private void writeObject(AMFObject value) throws IOException {
		if (!writeReferenceIfSeen(value)) {
			out.writeByte(OBJECT);
			writeMixedArrayEntries((AMFMixedArray)value);
		}
	}
	
	/**
	 * Each entry is a key string then its value; the list ends with an empty key and END_OF_ARRAY,
	 * the bytes 00 00 09.
	 */
	private void writeMixedArrayEntries(AMFMixedArray value) throws IOException {
		for (String key : value.getKeysInOrder()) {
			writeString(key);
			writeValue(value.get(key));
		}
		writeString("");
		out.writeByte(END_OF_ARRAY);
	}

	private void writeArray(AMFArray value) throws IOException {
		if (!writeReferenceIfSeen(value)) {
			out.writeByte(ARRAY);
			int size = value.size();
			out.writeInt(size);
			for (int i = 0; i < size; i++) {
				writeValue(value.get(i));
			}
		}
	}
	
	
	private void writeMixedArray(AMFMixedArray value) throws IOException {
		if (!writeReferenceIfSeen(value)) {
		  out.writeByte(MIXED_ARRAY);
			// The count field is always written as 0; the entries are delimited only by the
			// terminator.
			out.writeInt(0);
			writeMixedArrayEntries(value);
		}
	}
	
	private void writeTypedObject(AMFTypedObject value) throws IOException {
		if (!writeReferenceIfSeen(value)) {
			out.writeByte(CUSTOM_CLASS);
			// The class name precedes the entries, which share the object entry format.
			writeString(value.getClassDefinition().getClassName());
			writeMixedArrayEntries(value);
		}
	}

	protected final void writeNumber(Number value) throws IOException {
		out.writeDouble(value.doubleValue());
	}
	
	private void writeBoolean(boolean value) throws IOException {
		out.writeByte(value ? 0x01 : 0x00);
	}
	
	private void writeWrappedValue(ValueWrapper value) throws IOException {
		writeStringValue(value.getValue());
	}

	/**
	 * A string value whose UTF-8 bytes do not fit a two-byte length is written as a long string,
	 * with a four-byte length.
	 */
	private void writeStringValue(String value) throws IOException {
		if (value.getBytes("UTF-8").length > 0xFFFF) {
			out.writeByte(LONG_STRING);
			out.writeLongUTF(value);
		} else {
			out.writeByte(STRING);
			writeString(value);
		}
	}
	
	/**
	 * Two-byte length then the UTF-8 bytes with no marker, used for keys, header names, targets
	 * and short string values.
	 */
	private void writeString(String value) throws IOException {
		byte[] bytes = value.getBytes("UTF-8");
		int len = bytes.length;
		out.writeShort(len);
		out.write(bytes);
	}
	
	private void writeDate(AmfDate value) throws IOException {
		Date date = value.getValue();
		long time = date.getTime();
		// Dividing by -60000 turns a millisecond offset into minutes with the sign flipped, e.g.
		// 3,600,000 becomes -60.
		int timezone = value.getTimezone() / -60000;
		
		// Milliseconds since the epoch, written as a double.
		out.writeDouble(time);
		out.writeShort(timezone);
	}

   private void writeXmlDocument(XmlDocument value) throws IOException {
		out.writeLongUTF(value.getXml());
   }

	private void writeReference(int index) throws IOException {
		out.write(REFERENCE);
		out.writeShort(index);
	}
	
	public boolean isOutputTrueDataBlockLengths() {
		return outputTrueDataBlockLengths;
	}

	/**
	 * Read at each data block, so set it before serialize.
	 */
	public void setOutputTrueDataBlockLengths(boolean outputTrueDataBlockLengths) {
		this.outputTrueDataBlockLengths = outputTrueDataBlockLengths;
	}
}
