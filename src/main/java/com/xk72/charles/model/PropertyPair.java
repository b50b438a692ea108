package com.xk72.charles.model;

/**
 * A transaction property to set when an event is recorded (see TransactionEvents).
 */
public class PropertyPair {
  private final String name;
  private final Object value;

  /**
   * The value may be any object, null included. It is stored as given.
   */
  public PropertyPair(String name, Object value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public Object getValue() {
    return value;
  }
}
