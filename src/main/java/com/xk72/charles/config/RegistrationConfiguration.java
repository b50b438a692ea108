/*
 * Holds a name and a key, both null until set; each setter stores its value unchanged, with no
 * check.
 */
package com.xk72.charles.config;

public class RegistrationConfiguration implements Configuration {
  private String name;
  private String key;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }
}
