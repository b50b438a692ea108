package com.xk72.proxy;

import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.io.LineReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of header fields ("Name: value" lines). Names compare without case; a name may
 * repeat. The subclass HttpFields adds the first line and its own serialization.
 */
public class Fields implements Cloneable {
  
  public static final byte[] LINE_END = {'\r', '\n'};
  
  protected List<String> fieldNames = new ArrayList<>();
  protected List<String> fieldValues = new ArrayList<>();
  
  /**
   * Reads fields up to an empty line or the end of input. A line that starts with a space or a tab
   * continues the value before it.
   */
  public void read(LineReader lr) throws IOException {
    String line;
    while ((line = lr.readLine()) != null) {
      line = LineInputStream.trimLine(line);
      if (line.length() == 0) {
        break;
      }
      int last = fieldValues.size() - 1;
      // A line that begins with a space or tab continues the last value, joined by one space.
      // Before any field exists, such a line is read as a field of its own.
      if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && last >= 0) {
        fieldValues.set(last, fieldValues.get(last) + " " + line.trim());
        continue;
      }
      // The line is split at the first colon, so values may hold colons; a line with no colon
      // becomes a name with an empty value.
      int colon = line.indexOf(':');
      if (colon == -1) {
        addField(line.trim(), "");
      } else {
        addField(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
      }
    }
  }
  
  protected void write(ByteArrayOutputStream baos) throws IOException {
    for (int i = 0; i < fieldNames.size(); i++) {
      baos.write(LineInputStream.toBytes(fieldNames.get(i) + ": " + fieldValues.get(i)));
      baos.write(LINE_END);
    }
    // This extra CRLF is the empty line that ends the header.
    baos.write(LINE_END);
  }
  
  public void write(OutputStream out) throws IOException {
    // The header is built in memory first and then handed to the stream in one write.
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    write(baos);
    baos.writeTo(out);
    out.flush();
  }
  
  /** The first value of the field, or null. */
  public String getField(String name) {
    for (int i = 0; i < fieldNames.size(); i++) {
      if (fieldNames.get(i).equalsIgnoreCase(name)) {
        return fieldValues.get(i);
      }
    }
    return null;
  }
  
  /** All values of the field in order, or null when it is absent. */
  public String[] getFieldValues(String name) {
    List<String> values = new ArrayList<>();
    for (int i = 0; i < fieldNames.size(); i++) {
      if (fieldNames.get(i).equalsIgnoreCase(name)) {
        values.add(fieldValues.get(i));
      }
    }
    // Returns null, not an empty array, when the field is absent.
    return values.isEmpty() ? null : values.toArray(new String[0]);
  }
  
  /** The field as a number, or -1 when it is absent or not a number. */
  public long getLongField(String name) {
    String value = getField(name);
    try {
      // Overflow also gives -1, as does a field whose value is -1 itself.
      return value == null ? -1 : Long.parseLong(value.trim());
    } catch (NumberFormatException e) {
      return -1;
    }
  }
  
  public void addField(String name, String value) {
    fieldNames.add(name);
    fieldValues.add(value);
  }
  
  /** Sets the first field of this name (removing any others), or adds it. */
  public void setField(String name, String value) {
    int index = -1;
    // The loop walks from the end, so removing a later duplicate does not shift the indexes still
    // to visit. The first occurrence is the one kept, so the field keeps its place.
    for (int i = fieldNames.size() - 1; i >= 0; i--) {
      if (fieldNames.get(i).equalsIgnoreCase(name)) {
        if (index != -1) {
          fieldNames.remove(index);
          fieldValues.remove(index);
        }
        index = i;
      }
    }
    if (index == -1) {
      addField(name, value);
    } else {
      fieldValues.set(index, value);
    }
  }
  
  public void removeField(String name) {
    // The loop runs backwards so that a removal does not skip the next entry.
    for (int i = fieldNames.size() - 1; i >= 0; i--) {
      if (fieldNames.get(i).equalsIgnoreCase(name)) {
        fieldNames.remove(i);
        fieldValues.remove(i);
      }
    }
  }
  
  @Override
  public Object clone() {
    try {
      Fields copy = (Fields) super.clone();
      // New lists let the copy change without touching the original; the strings themselves are
      // shared.
      copy.fieldNames = new ArrayList<>(fieldNames);
      copy.fieldValues = new ArrayList<>(fieldValues);
      return copy;
    } catch (CloneNotSupportedException e) {
      // This cannot happen, since the class implements Cloneable.
      throw new InternalError(e);
    }
  }
  
  /** The header text, as written. */
  @Override
  public String toString() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      write(baos);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
    // ISO-8859-1 maps each byte to one char, so the text matches the written bytes.
    return new String(baos.toByteArray(), StandardCharsets.ISO_8859_1);
  }
  
  public static class ParseException extends Exception {
    
    public ParseException(String message, Throwable cause) {
      super(message, cause);
    }
  }
}
