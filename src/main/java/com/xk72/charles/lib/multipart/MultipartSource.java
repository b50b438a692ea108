/*
 * Reads the whole stream into memory, finds the first delimiter, then walks from one delimiter to
 * the next and hands the bytes between them to readPart. readPart reads the part's header lines
 * into Fields and turns the rest into one MultipartNameValue, which it adds to nameValues in body
 * order. Parsing stops at a delimiter followed by two hyphens, and a body without one throws
 * IOException.
 */
package com.xk72.charles.lib.multipart;

import com.xk72.proxy.Fields;
import com.xk72.proxy.io.LineInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The parts of a multipart/form-data body, read from a stream with the boundary of its
 * Content-Type. A part with a filename is a MultipartAttachment; any other holds its text as UTF-8.
 * Line ends may be CR LF or LF.
 */
public class MultipartSource {
  
  private final List<MultipartNameValue> nameValues = new ArrayList<>();
  
  public MultipartSource(InputStream in, String boundary) throws IOException {
    if (boundary == null) {
      throw new IOException("No multipart boundary");
    }
    byte[] data = in.readAllBytes();
    byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    int position = indexOf(data, delimiter, 0);
    if (position == -1) {
      throw new IOException("Multipart boundary not found");
    }
    // Later delimiters are searched with their leading LF, so a boundary counts only at the start
    // of a line; adding the length minus one moves position just past the first delimiter.
    delimiter = ("\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
    position += delimiter.length - 1;
    // Two hyphens right after a delimiter mark the closing one.
    while (!(position + 1 < data.length && data[position] == '-' && data[position + 1] == '-')) {
      int start = indexOf(data, new byte[] {'\n'}, position);
      int end = start == -1 ? -1 : indexOf(data, delimiter, start);
      if (end == -1) {
        throw new IOException("Multipart body ends before its closing boundary");
      }
      // The part runs from after the LF that ends the delimiter line to before the LF or CR LF
      // ahead of the next delimiter, so the line break before a boundary is not content.
      readPart(new LineInputStream(new ByteArrayInputStream(data, start + 1, (data[end - 1] == '\r' ? end - 1 : end) - start - 1)));
      position = end + delimiter.length;
    }
  }
  
  private void readPart(LineInputStream part) throws IOException {
    Fields headers = new Fields();
    headers.read(part);
    byte[] content = part.readAllBytes();
    String disposition = headers.getField("Content-Disposition");
    String filename = getParameter(disposition, "filename");
    Object value = filename != null ? new MultipartAttachment(filename, headers.getField("Content-Type"), content)
        : new String(content, StandardCharsets.UTF_8);
    nameValues.add(new MultipartNameValue(getParameter(disposition, "name"), value));
  }
  
  private static String getParameter(String header, String name) {
    if (header == null) {
      return null;
    }
    // The leading (?:^|;) keeps name from matching inside filename; group 1 holds a quoted value,
    // group 2 a bare one.
    Matcher m = Pattern.compile("(?:^|;)\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))", Pattern.CASE_INSENSITIVE).matcher(header);
    return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
  }
  
  private static int indexOf(byte[] data, byte[] pattern, int from) {
    outer:
    for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
      for (int j = 0; j < pattern.length; j++) {
        if (data[i + j] != pattern[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }
  
  public List<MultipartNameValue> getNameValues() {
    return nameValues;
  }
}
