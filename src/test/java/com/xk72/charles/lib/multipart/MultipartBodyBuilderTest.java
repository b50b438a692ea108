/*
 * Builds a multipart form body with the fixed boundary XyZ from a text field, a null field and a
 * binary attachment, then checks its layout. It then parses the body back into parts and rebuilds
 * it from them to the same bytes.
 */
package com.xk72.charles.lib.multipart;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MultipartBodyBuilderTest {

  @Test
  void buildsAMultipartBodyAndRebuildsItFromItsParts() throws Exception {
    MultipartBodyBuilder builder = new MultipartBodyBuilder();
    builder.setBoundary("XyZ");
    builder.add("text", "caf\u00e9");
    // A null value adds no part, which is why only two parts come back when parsed.
    builder.add("skipped", null);
    builder.add("file", new MultipartAttachment("a.bin", "application/octet-stream", new byte[] {0, 13, 10, 45}));
    byte[] body = builder.getBody();
    assertEquals("multipart/form-data; boundary=XyZ", builder.getContentType());
    String text = new String(body, StandardCharsets.ISO_8859_1);
    // The text is written as UTF-8, so é appears as the two characters Ã© when the body is read as
    // ISO-8859-1.
    assertTrue(text.startsWith("--XyZ\r\nContent-Disposition: form-data; name=\"text\"\r\n\r\ncaf\u00c3\u00a9\r\n--XyZ\r\n"));
    // The attachment bytes 0, CR, LF and - are written raw, and the parse below must still return
    // all four unchanged.
    assertTrue(text.contains("name=\"file\"; filename=\"a.bin\"\r\nContent-Type: application/octet-stream\r\n\r\n\0\r\n-\r\n"));
    assertTrue(text.endsWith("\r\n--XyZ--\r\n"));

    MultipartSource source = new MultipartSource(new ByteArrayInputStream(body), "XyZ");
    List<MultipartNameValue> parts = source.getNameValues();
    assertEquals(2, parts.size());
    assertEquals("caf\u00e9", parts.get(0).getValue());
    assertArrayEquals(new byte[] {0, 13, 10, 45}, ((MultipartAttachment) parts.get(1).getValue()).getBytes());
    // Rebuilding from the parsed source with the same boundary must give the body byte for byte.
    MultipartBodyBuilder rebuilt = new MultipartBodyBuilder(source);
    rebuilt.setBoundary("XyZ");
    assertArrayEquals(body, rebuilt.getBody());
  }
}
