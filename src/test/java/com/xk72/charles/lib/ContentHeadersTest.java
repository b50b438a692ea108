/*
 * Tests helpers that read the Content-Type and Content-Encoding headers. They decode a gzip or
 * deflate body to text in the charset named by the header, or in a detected charset if none is
 * named. They also normalize the content type, infer it from a path and read a multipart boundary.
 */
package com.xk72.charles.lib;

import com.xk72.proxy.Fields;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class ContentHeadersTest {

  /**
   * Content-Encoding is added only when one is given, so null gives a header set with Content-Type
   * alone.
   */
  private static Fields headers(String contentType, String contentEncoding) {
    Fields fields = new Fields();
    fields.addField("Content-Type", contentType);
    if (contentEncoding != null) {
      fields.addField("Content-Encoding", contentEncoding);
    }
    return fields;
  }

  @Test
  void decodesAGzipBodyInTheHeadersCharset() throws Exception {
    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
      out.write("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
    }
    // The mixed-case type and the quoted charset check normalization: getContentType returns the
    // type lowercased and without its parameters.
    Fields fields = headers("Text/HTML; charset=\"ISO-8859-1\"", "gzip");
    assertEquals("caf\u00e9", ContentHeaders.decodeBody(fields, gzip.toByteArray()));
    // The headers still declare gzip, yet uncompressed bytes decode too, so a body that is not
    // compressed is read as it is.
    assertEquals("caf\u00e9", ContentHeaders.decodeBody(fields, "caf\u00e9".getBytes(StandardCharsets.ISO_8859_1)));
    assertEquals("text/html", ContentHeaders.getContentType(fields));
  }

  @Test
  void decodesDeflateAndGuessesTheCharset() throws Exception {
    ByteArrayOutputStream deflate = new ByteArrayOutputStream();
    try (DeflaterOutputStream out = new DeflaterOutputStream(deflate)) {
      out.write("{\"a\":\"\u00e9\"}".getBytes(StandardCharsets.UTF_8));
    }
    assertEquals("{\"a\":\"\u00e9\"}", ContentHeaders.decodeBody(headers("application/json", "deflate"), deflate.toByteArray()));
    // No charset is named here, and a lone 0xE9 byte is not valid UTF-8; it is detected as
    // ISO-8859-1.
    assertEquals("ISO-8859-1", ContentHeaders.detectCharset(headers("text/plain", null), new byte[] {(byte) 0xe9}));
    // With no headers at all, the .json extension at the end of the path gives application/json.
    assertEquals("application/json", ContentHeaders.getContentType(new Fields(), "/a/b.json"));
    assertEquals("b", ContentHeaders.getBoundary(headers("multipart/form-data; boundary=b", null)));
  }
}
