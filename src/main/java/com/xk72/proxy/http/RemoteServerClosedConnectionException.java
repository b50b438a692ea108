/*
 * An IOException subtype that carries only a message string.
 */
package com.xk72.proxy.http;

import java.io.IOException;

public class RemoteServerClosedConnectionException extends IOException {

  private static final long serialVersionUID = -1659180678175058132L;

  public RemoteServerClosedConnectionException(String message) {
    super(message);
  }
  
}
