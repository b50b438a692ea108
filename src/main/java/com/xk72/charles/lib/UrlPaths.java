package com.xk72.charles.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

/**
 * Turns URL paths into file paths.
 */
public final class UrlPaths {
  
  private UrlPaths() {
  }
  
  /**
   * The path with its %XX escapes decoded as UTF-8 ('+' stays as it is) and '/' turned into the
   * file separator.
   */
  public static String toFilePath(String urlPath) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    for (int i = 0; i < urlPath.length(); i++) {
      int c = urlPath.codePointAt(i);
      // A '%' needs two more chars, and both must be hex digits. Otherwise it is copied as a
      // literal, so "%zz" and a trailing "%4" stay as they are.
      int hex = c == '%' && i + 2 < urlPath.length() ? hexValue(urlPath, i + 1) : -1;
      if (hex != -1) {
        // Each escape contributes one byte, so "%C3%A9" decodes to a single é once the whole
        // buffer is read as UTF-8.
        bytes.write(hex);
        i += 2;
      } else {
        // Only a literal '/' becomes the separator. "%2F" decodes to '/' and stays '/'. On
        // Windows, "a/b%2Fc" gives "a\b/c".
        byte[] b = (c == '/' ? File.separator : new String(Character.toChars(c))).getBytes(StandardCharsets.UTF_8);
        bytes.write(b, 0, b.length);
        // This skips the low surrogate of a pair, which codePointAt already read.
        i += Character.charCount(c) - 1;
      }
    }
    return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
  }
  
  private static int hexValue(String s, int index) {
    int high = Character.digit(s.charAt(index), 16);
    int low = Character.digit(s.charAt(index + 1), 16);
    // For example "2f" gives 2 * 16 + 15 = 47. Upper and lower case digits both work.
    return high == -1 || low == -1 ? -1 : high * 16 + low;
  }
}
