package com.xk72.charles.lib.multipart;

/**
 * One part of a multipart/form-data body: its field name and its value, a String for a text field
 * or a MultipartAttachment for a file.
 */
public class MultipartNameValue {
  
  /**
   * May be null when the part's Content-Disposition has no name parameter.
   */
  private final String name;
  private Object value;
  
  public MultipartNameValue(String name, Object value) {
    this.name = name;
    this.value = value;
  }
  
  public String getName() {
    return name;
  }
  
  public Object getValue() {
    return value;
  }
  
  public void setValue(Object value) {
    this.value = value;
  }

  @Override
  public String toString() {
    // The field name serves as display text; the value is not shown.
    return name;
  }
}
