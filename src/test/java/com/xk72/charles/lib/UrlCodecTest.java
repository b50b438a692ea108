/*
 * Tests URL decoding and encoding in a chosen charset. It covers %uXXXX escapes, + as a space,
 * falling back to UTF-8 when the charset is unknown or null, and refusing %u escapes that are
 * short or not hex.
 */
package com.xk72.charles.lib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class UrlCodecTest
{
  @Test
  void decodesUnicodeEscapesInTheGivenCharset()
  {
    assertEquals("caf\u00e9 ok", UrlCodec.decodeWithCharset("caf%u00E9+ok", "UTF-8"));
    // %u00e9 gives é from its code point, while %E9 is a single byte decoded in ISO-8859-1, also
    // é.
    assertEquals("\u00e9\u00e9", UrlCodec.decodeWithCharset("%u00e9%E9", "ISO-8859-1"));
  }

  @Test
  void encodesWithTheCharsetAndFallsBackToUtf8()
  {
    // In ISO-8859-1 é is the one byte E9, and a space is encoded as +.
    assertEquals("a%E9+b", UrlCodec.encodeWithCharset("a\u00e9 b", "ISO-8859-1"));
    // An unknown charset name, like null below, falls back to UTF-8, where é is the two bytes C3
    // A9.
    assertEquals("a%C3%A9", UrlCodec.encodeWithCharset("a\u00e9", "no-such-charset"));
    assertEquals("a%C3%A9", UrlCodec.encodeWithCharset("a\u00e9", null));
  }

  @Test
  void refusesMalformedEscapes()
  {
    // x%u00 has only two hex digits after %u, and ZZZZ is not hex.
    assertThrows(IllegalArgumentException.class, () -> UrlCodec.decode("x%u00"));
    assertThrows(IllegalArgumentException.class, () -> UrlCodec.decode("x%uZZZZ"));
  }
}
