/*
 * Compares the bytes that AmfSerializer produces with expected hex text in three cases. The first
 * is a packet with one header and two bodies, written with and without true data block lengths.
 * The second is an array that refers back to an earlier array. The third is a string too long for
 * a two-byte length. The hex helper fills in the length placeholders, strips the spaces used for
 * grouping and lowercases the result.
 */
package com.elnera.protocol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

class AmfSerializerTest {

	/** Version, one header, two bodies; %s are the data block lengths. */
	private static final String EXPECTED = "0000 0001 000168 01 %s 00 3FF0000000000000"
			+ "0002 000174 00022F31 %s 0A00000003 0101 02000173 05"
			+ "000175 00022F32 %s 10 000143"
			+ "00016F 03 00016E 00 4000000000000000 000009"
			+ "000164 0B 408F400000000000 FFC4"
			+ "000178 0F00000004 3C612F3E"
			+ "000172 070001"
			+ "000009";

	@Test
	void serializesHeaderAndBodiesWithAndWithoutTrueBlockLengths() throws Exception {
		AMFArray array = new AMFArray();
		array.addAll(List.of(true, "s"));
		array.add(null);
		AMFObject object = new AMFObject();
		object.put("n", 2.0);
		AMFTypedObject typed = new AMFTypedObject(new AMFTypedObject.ClassDefinition("C"));
		typed.put("o", object);
		typed.put("d", new AmfDate(new Date(1000), 3600000));
		typed.put("x", new XmlDocument("<a/>"));
		typed.put("r", new AmfReference(object));
		AmfPacket packet = new AmfPacket(0, List.of(new AmfHeader("h", true, 1)),
				List.of(new AmfBody("t", "/1", array), new AmfBody("u", "/2", typed)));

		AmfSerializer serializer = new AmfSerializer();
		// By default the serializer writes the real length of each of the three data blocks. After
		// setOutputTrueDataBlockLengths(false), every length becomes FFFFFFFF and all other bytes
		// stay the same.
		assertEquals(hex(EXPECTED, "00000009", "0000000C", "0000003A"), HexFormat.of().formatHex(serializer.serialize(packet)));
		serializer.setOutputTrueDataBlockLengths(false);
		assertEquals(hex(EXPECTED, "FFFFFFFF", "FFFFFFFF", "FFFFFFFF"), HexFormat.of().formatHex(serializer.serialize(packet)));
	}

	@Test
	void writesAReferenceToAnArrayByItsIndex() throws Exception {
		AMFArray outer = new AMFArray();
		AMFArray inner = new AMFArray();
		// The second element is a reference to the first array, so the expected output has two
		// array markers rather than one array written in full twice.
		outer.addAll(List.of(inner, new AmfReference(inner)));
		AmfPacket packet = new AmfPacket(0, List.of(), List.of(new AmfBody("t", "/1", outer)));

		assertEquals(hex("0000 0000 0001 000174 00022F31 0000000D 0A00000002 0A00000000 070001"),
				HexFormat.of().formatHex(new AmfSerializer().serialize(packet)));
	}

	@Test
	void writesAStringTooLongForATwoByteLengthAsALongString() throws Exception {
		// 0x10000 is 65536 characters, one more than an unsigned two-byte length can hold (65535),
		// which forces the long string form.
		AmfPacket packet = new AmfPacket(0, List.of(), List.of(new AmfBody("t", "/1", "a".repeat(0x10000))));

		assertEquals(hex("0000 0000 0001 000174 00022F31 00010005 0C00010000") + "61".repeat(0x10000),
				HexFormat.of().formatHex(new AmfSerializer().serialize(packet)));
	}

	private static String hex(String format, Object... lengths) {
		// HexFormat.of() formats in lower case, so the expected text is lowercased to match.
		return String.format(format, lengths).replace(" ", "").toLowerCase();
	}
}
