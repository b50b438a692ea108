/*
 * Shared string and numeric constants for HTTP header names, header values, request methods, URL
 * schemes and response status codes. They are declared as interface fields, so any class in the
 * package can refer to them by name.
 */
package com.xk72.proxy.http;

public interface HttpConstants {
  
  // Header fields
  public static final String AUTHORIZATION = "Authorization";
  /**
   * Request header that carries credentials meant for a proxy rather than the origin server.
   */
  public static final String PROXY_AUTHORIZATION = "Proxy-Authorization";
  public static final String PROXY_AUTHENTICATE = "Proxy-Authenticate";
  public static final String WWW_AUTHENTICATE = "WWW-Authenticate";
  
  // Header field values
  public static final String KEEP_ALIVE = "Keep-alive";
  public static final String CLOSE = "Close";
  
  // Header fields
  public static final String PROXY_CONNECTION = "Proxy-Connection";
  /**
   * ConnectRemoteConnection compares the Proxy-Connection value to KEEP_ALIVE with case-sensitive
   * equals. A value of "keep-alive" in lowercase therefore does not match.
   */
  public static final String CONNECTION = "Connection";
  
  public static final String CONTENT_ENCODING = "Content-Encoding";
  
  // Request Methods
  public static final String OPTIONS = "OPTIONS";
  public static final String GET = "GET";
  public static final String HEAD = "HEAD";
  public static final String POST = "POST";
  public static final String PUT = "PUT";
  public static final String DELETE = "DELETE";
  public static final String TRACE = "TRACE";
  /**
   * Compared to request methods with equalsIgnoreCase, so the letter case of the incoming method
   * does not matter.
   */
  public static final String CONNECT = "CONNECT";
  
  public static final String CHUNKED = "chunked";
  
  public static final String CONTENT_LENGTH = "Content-Length";
  public static final String TRANSFER_ENCODING = "Transfer-Encoding";
  public static final String CONTENT_TYPE = "Content-Type";
  
  public static final String HOST = "Host";
  public static final String USER_AGENT = "User-Agent";
  
  // Protocols
  public static final String HTTP_SCHEME = "http";
  public static final String HTTPS_SCHEME = "https";
  
  // Response Status codes
  public static final int STATUS_PROXY_AUTH_REQUIRED = 407;
  /**
   * The only status that ConnectRemoteConnection treats as a successful tunnel; any other status
   * ends in an exception or an authentication retry.
   */
  public static final int STATUS_OK = 200;
  public static final int STATUS_NOT_MODIFIED = 304;
  public static final int STATUS_NO_CONTENT = 204;
  public static final int STATUS_RESET_CONTENT = 205;
  public static final int STATUS_CONTINUE = 100;
  
  public static final String LOCATION = "Location";
  
}
