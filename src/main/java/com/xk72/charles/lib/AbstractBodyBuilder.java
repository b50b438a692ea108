package com.xk72.charles.lib;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a request body from name/value pairs, in the order they were added. Text is encoded in
 * the charset, UTF-8 unless a subclass sets another.
 */
public abstract class AbstractBodyBuilder {
  
  /**
   * Pairs keep the order they were added in, and duplicate names are kept.
   */
  protected final List<NameValue> params = new ArrayList<>();
  /**
   * A subclass must set this before getBody encodes any text.
   */
  protected String charset = "UTF-8";
  
  /**
   * The value may be any object. How it is written depends on the subclass's getBody.
   */
  public void add(String name, Object value) {
    params.add(new NameValue(name, value));
  }
  
  public abstract byte[] getBody() throws IOException;
  
  public abstract String getContentType();
  
  public static class NameValue {
    
    private final String name;
    private final Object value;
    
    public NameValue(String name, Object value) {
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
}
