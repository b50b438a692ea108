package com.xk72.proxy;

/**
 * Raised by a filter to refuse a request; the client gets an error answer.
 */
public class ProxyAbortException extends ProxyException {

  private static final long serialVersionUID = 1L;

  /**
   * Every ProxyListener callback declares ProxyException, so a listener can throw this from any of
   * them.
   */
  public ProxyAbortException(String message) {
    super(message);
  }
}
