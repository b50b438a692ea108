/*
 * Keeps one byte buffer that byte reads and readLine both drain, so the body bytes after a header
 * line stay buffered. unreadLine puts a line back in front of the unread bytes by replacing the
 * buffer, and fill brings back a full-size buffer once that one is drained.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A buffered input stream that also reads lines (bytes as ISO-8859-1). The bytes after a line stay
 * in the buffer, so a body that follows a header block is read from this stream.
 */
public class LineInputStream extends InputStream implements LineReader {
  
  private static final int BUFFER_SIZE = 8192;
  
  private final InputStream in;
  private byte[] buffer = new byte[BUFFER_SIZE];
  private int position;
  private int count;
  
  public LineInputStream(InputStream in) {
    this.in = in;
  }
  
  /** The line without its trailing CR and LF. */
  public static String trimLine(String line) {
    int end = line.length();
    while (end > 0 && (line.charAt(end - 1) == '\n' || line.charAt(end - 1) == '\r')) {
      end--;
    }
    return line.substring(0, end);
  }
  
  public static byte[] toBytes(String s) {
    return s.getBytes(StandardCharsets.ISO_8859_1);
  }
  
  private boolean fill() throws IOException {
    if (position < count) {
      return true;
    }
    // After unreadLine the buffer may be shorter than BUFFER_SIZE; a short one is replaced here, a
    // longer one is kept.
    if (buffer.length < BUFFER_SIZE) {
      buffer = new byte[BUFFER_SIZE];
    }
    position = 0;
    // A read of 0 or -1 both leave count at 0, so fill reports the end of input.
    count = Math.max(in.read(buffer, 0, buffer.length), 0);
    return count > 0;
  }
  
  @Override
  public int read() throws IOException {
    return fill() ? buffer[position++] & 0xff : -1;
  }
  
  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    if (!fill()) {
      return -1;
    }
    int n = Math.min(len, count - position);
    System.arraycopy(buffer, position, b, off, n);
    position += n;
    return n;
  }
  
  @Override
  public int available() throws IOException {
    return count - position + in.available();
  }
  
  @Override
  public void close() throws IOException {
    in.close();
  }
  
  @Override
  public String readLine() throws IOException {
    StringBuilder line = new StringBuilder();
    int c;
    while ((c = read()) != -1) {
      line.append((char) c);
      if (c == '\n') {
        break;
      }
    }
    // Null only when no byte was read at all; a last line without LF is returned as it is.
    return c == -1 && line.length() == 0 ? null : line.toString();
  }
  
  @Override
  public void unreadLine(String line) {
    byte[] bytes = toBytes(line);
    // The new buffer is the line's bytes, then the unread rest: a 5-byte line with 3 bytes left
    // gives 8 bytes.
    byte[] joined = new byte[bytes.length + count - position];
    System.arraycopy(bytes, 0, joined, 0, bytes.length);
    System.arraycopy(buffer, position, joined, bytes.length, count - position);
    buffer = joined;
    position = 0;
    count = joined.length;
  }
}
