package com.xk72.protobuf;

/**
 * A message type that the loaded descriptors do not name.
 */
public class NoSuchMessageTypeException extends Exception {
  /**
   * The name goes into the message as given; null shows as "null".
   */
  public NoSuchMessageTypeException(String name) {
    super("No such message type: " + name);
  }
}
