/*
 * Checks that HttpFields reads a header block from a LineInputStream up to the blank line and
 * writes it back byte for byte, and that lookups ignore case, folded lines join, clones are
 * separate and edits replace repeated fields.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.io.LineInputStream;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class HttpFieldsTest {

  private static final String BLOCK = "HTTP/1.1 200 OK\r\nContent-Type: text/html\r\nSet-Cookie: a=1\r\nSet-Cookie: b=2\r\nContent-Length: 4\r\n\r\n";

  @Test
  void readsAHeaderBlockAndWritesItBackUnchanged() throws Exception {
    LineInputStream in = new LineInputStream(new ByteArrayInputStream((BLOCK + "body").getBytes(StandardCharsets.ISO_8859_1)));
    HttpFields fields = new HttpFields();
    // Reading stops after the blank line, leaving the stream at the body.
    fields.read(in);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    fields.write(out);
    assertEquals(BLOCK, out.toString(StandardCharsets.ISO_8859_1));
    assertEquals("body", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
    // A repeated field keeps every value in order.
    assertArrayEquals(new String[] {"a=1", "b=2"}, fields.getFieldValues("set-cookie"));
    assertEquals(4, fields.getLongField("content-length"));
    assertEquals(200, fields.getResponseStatus());
  }

  @Test
  void editsFieldsByNameIgnoringCase() throws Exception {
    // Lines end in bare LF here but are written back with CRLF; the tab-led line folds into the
    // previous X value with one space.
    HttpFields fields = HttpFields.parse("GET / HTTP/1.1\nHost: a\nX: 1\n\tfolded\nhost: b\nX: 2");
    assertArrayEquals(new String[] {"1 folded", "2"}, fields.getFieldValues("x"));
    HttpFields copy = (HttpFields) fields.clone();
    // setField replaces both Host lines with one, keeping the first's spelling and place.
    copy.setField("HOST", "c");
    copy.removeField("x");
    assertEquals("GET / HTTP/1.1\r\nHost: c\r\n\r\n", copy.toString());
    assertEquals("a", fields.getField("host"));
    assertNull(copy.getFieldValues("X"));
    // A missing numeric field reads as -1.
    assertEquals(-1, copy.getLongField("Content-Length"));
  }
}
