package com.xk72.proxy.codec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Base64 text as used in HTTP headers.
 */
public final class Base64 {

  private Base64() {
  }

  public static String encode(byte[] bytes) {
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }

  /** @throws IOException when the text is not Base64 */
  public static byte[] decode(String text) throws IOException {
    try {
      // The MIME decoder ignores line breaks and other characters outside the alphabet, so folded
      // header text still decodes.
      return java.util.Base64.getMimeDecoder().decode(text.trim().getBytes(StandardCharsets.ISO_8859_1));
    } catch (IllegalArgumentException e) {
      // Callers handle a single IOException type for both bad input and I/O.
      throw new IOException("Invalid Base64: " + e.getMessage(), e);
    }
  }
}
