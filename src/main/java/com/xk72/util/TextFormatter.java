/*
 * Checks that the text parses as a lenient JSON object or as a JSON array, then re-indents it in
 * one pass over its characters, copying each token exactly as written. The pass tracks nesting
 * depth and whether it is inside a string. newLine starts each new line at the current depth.
 * nextNonSpace lets an empty pair stay on one line.
 */
package com.xk72.util;

import com.xk72.json.LenientJSONObject;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Pretty prints JSON text, two spaces an indent, keeping the order and the spelling of its values.
 */
public final class TextFormatter {
  
  private TextFormatter() {
  }
  
  /** The text indented, or null when it is not a JSON object or array. */
  public static String format(String text) {
    if (text == null) {
      return null;
    }
    // The parsed values are thrown away, so parsing only decides whether to format; numbers, key
    // order and escapes in the output come from the text itself.
    try {
      new LenientJSONObject(text);
    } catch (JSONException e) {
      try {
        new JSONArray(text);
      } catch (JSONException e2) {
        return null;
      }
    }
    StringBuilder sb = new StringBuilder();
    int depth = 0;
    boolean inString = false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (inString) {
        sb.append(c);
        // An escaped character is copied together with its backslash, so an escaped quote does not
        // end the string.
        if (c == '\\' && i + 1 < text.length()) {
          sb.append(text.charAt(++i));
        } else if (c == '"') {
          inString = false;
        }
      } else if (c == '"') {
        inString = true;
        sb.append(c);
      } else if (c == '{' || c == '[') {
        sb.append(c);
        int next = nextNonSpace(text, i + 1);
        // For example "[ ]" becomes "[]": the closing bracket is appended at once and i jumps to
        // it, so no blank indented line is opened and depth is not changed.
        if (next < text.length() && (text.charAt(next) == '}' || text.charAt(next) == ']')) {
          sb.append(text.charAt(next));
          i = next;
        } else {
          newLine(sb, ++depth);
        }
      } else if (c == '}' || c == ']') {
        newLine(sb, --depth);
        sb.append(c);
      } else if (c == ',') {
        sb.append(c);
        newLine(sb, depth);
      } else if (c == ':') {
        sb.append(": ");
      } else if (!Character.isWhitespace(c)) {
        sb.append(c);
      }
    }
    return sb.toString();
  }
  
  private static int nextNonSpace(String text, int index) {
    while (index < text.length() && Character.isWhitespace(text.charAt(index))) {
      index++;
    }
    return index;
  }
  
  private static void newLine(StringBuilder sb, int depth) {
    sb.append('\n');
    for (int i = 0; i < depth; i++) {
      sb.append("  ");
    }
  }
}
