package com.xk72.charles.nativesupport;

/**
 * Access to the operating system beyond Java. The program ships no native library, so the Java
 * fallbacks are used.
 */
public final class NativeSupport {
  private NativeSupport() {
  }

  public static boolean isAvailable() {
    // Always false, so callers take their Java fallbacks.
    return false;
  }
}
