package com.xk72.util;

/**
 * String helpers.
 */
public final class StringUtil {
  
  private StringUtil() {
  }
  
  /** Every occurrence of the text replaced, read left to right; a null string stays null. */
  public static String replace(String s, String find, String replacement) {
    // An empty find puts the replacement between every character: "ab" with "" and "-" gives
    // "-a-b-".
    return s != null ? s.replace(find, replacement) : null;
  }
}
