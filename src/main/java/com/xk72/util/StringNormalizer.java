package com.xk72.util;

/**
 * Makes line ends uniform: CR LF and a lone CR become LF.
 */
public final class StringNormalizer {
  
  private StringNormalizer() {
  }
  
  public static String normalize(String text) {
    // CR LF is replaced first; replacing lone CRs first would turn "\r\n" into "\n\n". Null text
    // throws.
    return text.replace("\r\n", "\n").replace('\r', '\n');
  }
}
