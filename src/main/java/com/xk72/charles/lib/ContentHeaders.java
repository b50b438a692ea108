package com.xk72.charles.lib;

import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Reads the Content-Type and Content-Encoding headers, and turns a body into text.
 */
public final class ContentHeaders {
  
  private ContentHeaders() {
  }
  
  /** The media type of the Content-Type header in lower case, without parameters, or null. */
  public static String getContentType(Fields headers) {
    // A missing header, or a null headers object, both give null.
    String value = headers != null ? headers.getField("Content-Type") : null;
    if (value == null) {
      return null;
    }
    int index = value.indexOf(';');
    // For example "Text/HTML; charset=UTF-8" gives "text/html". A value of only ";" trims to ""
    // and gives null.
    String type = (index != -1 ? value.substring(0, index) : value).trim().toLowerCase();
    return type.length() > 0 ? type : null;
  }
  
  /** The media type, or when there is no Content-Type header the one the path's extension names. */
  public static String getContentType(Fields headers, String path) {
    String type = getContentType(headers);
    // A Content-Type header always wins over the extension. The guess may still be null.
    return type != null || path == null ? type : URLConnection.guessContentTypeFromName(path);
  }
  
  public static String getCharset(Fields headers) {
    return getParameter(headers, "charset");
  }
  
  public static String getBoundary(Fields headers) {
    return getParameter(headers, "boundary");
  }
  
  private static String getParameter(Fields headers, String name) {
    String value = headers != null ? headers.getField("Content-Type") : null;
    if (value == null) {
      return null;
    }
    // Index 0 is the media type, so the search starts at 1.
    String[] parts = value.split(";");
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      if (eq != -1 && parts[i].substring(0, eq).trim().equalsIgnoreCase(name)) {
        String v = parts[i].substring(eq + 1).trim();
        // Surrounding quotes are removed. A lone '"' is kept as it is.
        if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
          v = v.substring(1, v.length() - 1);
        }
        return v;
      }
    }
    return null;
  }
  
  /**
   * The body with its gzip or deflate (zlib) Content-Encoding undone. A body that does not start
   * like that encoding (one that was decoded already) is returned as it is.
   */
  public static byte[] decodeContent(Fields headers, byte[] body) throws IOException {
    String encoding = headers != null ? headers.getField("Content-Encoding") : null;
    // Fewer than two bytes cannot hold a gzip or zlib header, so the body is returned untouched.
    if (encoding == null || body == null || body.length < 2) {
      return body;
    }
    encoding = encoding.trim().toLowerCase();
    InputStream in;
    // 0x1f 0x8b is the gzip magic number.
    if ((encoding.equals("gzip") || encoding.equals("x-gzip")) && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b) {
      in = new GZIPInputStream(new ByteArrayInputStream(body));
    } else if (encoding.equals("deflate") && ((body[0] & 0xff) << 8 | (body[1] & 0xff)) % 31 == 0 && (body[0] & 0x0f) == 8) {
      in = new InflaterInputStream(new ByteArrayInputStream(body));
    } else {
      return body;
    }
    try (InputStream decoded = in) {
      // The body length times four is only an initial size guess for the buffer.
      ByteArrayOutputStream out = new ByteArrayOutputStream(body.length * 4);
      decoded.transferTo(out);
      return out.toByteArray();
    }
  }
  
  /** The body as text: its Content-Encoding undone where possible, then decoded in its charset. */
  public static String decodeBody(Fields headers, byte[] body) {
    byte[] bytes = body;
    try {
      bytes = decodeContent(headers, body);
    } catch (IOException e) {
      // not really encoded as the header says: shown as it is
    }
    // Whether or not decoding failed, text is made from whatever bytes are at hand.
    return decodeText(headers, bytes, 0, bytes.length);
  }
  
  public static String decodeText(Fields headers, byte[] body, int offset, int length) {
    return new String(body, offset, length, Charset.forName(detectCharset(headers, body)));
  }
  
  /** The charset the header names if it is supported; else UTF-8 when the body is valid UTF-8; else ISO-8859-1. */
  public static String detectCharset(Fields headers, byte[] body) {
    String charset = getCharset(headers);
    try {
      // Charset.isSupported throws IllegalArgumentException for a malformed name, which the catch
      // below handles.
      if (charset != null && Charset.isSupported(charset)) {
        return charset;
      }
    } catch (IllegalArgumentException e) {
      // an illegal charset name is ignored
    }
    try {
      // A new decoder reports malformed input instead of replacing it, so any invalid byte
      // sequence falls through to ISO-8859-1. An empty body counts as UTF-8.
      StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body));
      return "UTF-8";
    } catch (CharacterCodingException e) {
      // ISO-8859-1 maps every byte to a char, so decoding with it cannot fail.
      return "ISO-8859-1";
    }
  }
  
  /** The text in the charset, or UTF-8 when it is null. */
  public static byte[] encode(String charset, String text) {
    return text.getBytes(charset != null ? Charset.forName(charset) : StandardCharsets.UTF_8);
  }
}
