package com.xk72.charles.gui;

/**
 * The registration of this copy. No key is valid: every copy runs unregistered.
 */
public final class Licence {

  /**
   * Set only by register, and only when checkKey returns null. checkKey never does, so this stays
   * null and isRegistered always returns false.
   */
  private static String registeredName;

  private Licence() {
  }

  /** Why the name and key do not register this copy, or null when they do. */
  public static String checkKey(String name, String key) {
    // Every name and key is refused: the result is never null, whatever the arguments, null
    // included.
    return "The registration key is not valid for the name \"" + name + "\".";
  }

  /** Registers this copy when the key is valid for the name. */
  public static boolean register(String name, String key) {
    if (checkKey(name, key) != null) {
      return false;
    }
    registeredName = name;
    return true;
  }

  public static boolean isRegistered() {
    return registeredName != null;
  }

  public static String getRegisteredName() {
    return registeredName;
  }
}
