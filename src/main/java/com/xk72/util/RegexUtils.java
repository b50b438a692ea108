package com.xk72.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

/**
 * Compiles regular expressions once and keeps them for the next caller.
 */
public final class RegexUtils {
  
  private static final Map<String, Pattern> PATTERNS = new ConcurrentHashMap<>();
  
  private RegexUtils() {
  }
  
  public static Pattern compile(String regex, int flags) {
    // Flags lead the key, so "a" with flags 2 is cached as "2:a", apart from "a" with flags 0. A
    // bad regex throws, and nothing is cached.
    return PATTERNS.computeIfAbsent(flags + ":" + regex, key -> Pattern.compile(regex, flags));
  }
}
