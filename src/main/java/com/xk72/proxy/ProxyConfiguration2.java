package com.xk72.proxy;

import java.io.Serializable;

/**
 * One upstream proxy: where it is and how to sign in to it. A port of 0 or less means none is set.
 */
public class ProxyConfiguration2 implements Serializable, Cloneable {
  private String host;
  private int port;
  private boolean requiresAuthentication;
  private String domain;
  private String username;
  /**
   * The password is not transient, so it is serialized with the rest.
   */
  private String password;

  /** A copy to edit, so the stored configuration only changes when the copy is stored back. */
  public ProxyConfiguration2 getMutable() {
    // A shallow clone is enough here, since every field is a primitive or an immutable String.
    try {
      return (ProxyConfiguration2) clone();
    } catch (CloneNotSupportedException e) {
      // This cannot happen, since the class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }

  public String getHost() {
    return host;
  }

  public void setHost(String host) {
    this.host = host;
  }

  public int getPort() {
    return port;
  }

  /**
   * Nothing checks the range; 0 or less means unset.
   */
  public void setPort(int port) {
    this.port = port;
  }

  public boolean isRequiresAuthentication() {
    return requiresAuthentication;
  }

  public void setRequiresAuthentication(boolean requiresAuthentication) {
    this.requiresAuthentication = requiresAuthentication;
  }

  public String getDomain() {
    return domain;
  }

  public void setDomain(String domain) {
    this.domain = domain;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    this.username = username;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }
}
