package com.xk72.proxy;

/**
 * Raised by a listener or filter to end the exchange of an event.
 */
public class ProxyException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * With no message and no cause, the client's error answer falls back to toString().
   */
  public ProxyException() {
  }

  public ProxyException(String message) {
    super(message);
  }

  public ProxyException(Throwable cause) {
    super(cause);
  }

  public ProxyException(String message, Throwable cause) {
    super(message, cause);
  }
}
