package com.xk72.charles.gui.settings;

/**
 * A value in a settings form that cannot be saved; field names the form field, or is null.
 */
public class SettingsException extends Exception {
  private final String field;

  public SettingsException(String field, String message) {
    super(message);
    this.field = field;
  }

  /**
   * May be null, so check it before using it to find a form field.
   */
  public String getField() {
    return field;
  }
}
