package com.xk72.proxy;

import java.util.EventListener;

/**
 * The stages of one proxied exchange. A ProxyException thrown from a callback ends the exchange.
 */
public interface ProxyListener extends EventListener {

  /**
   * The context sets the event's status to CONNECTING before this runs, so every listener sees it.
   */
  void transactionConnect(ProxyEvent event) throws ProxyException;

  /** Only the address (host and port) is known, as for CONNECT. */
  void receivedRequestAddress(ProxyEvent event) throws ProxyException;

  void receivedRequestURL(ProxyEvent event) throws ProxyException;

  void receivedRequestHeader(ProxyEvent event) throws ProxyException;

  void resolvingRemote(ProxyEvent event) throws ProxyException;

  void connectingToRemote(ProxyEvent event) throws ProxyException;

  void connectedToRemote(ProxyEvent event) throws ProxyException;

  /** The whole request has been read; with setBufferRequestBody the receiving buffer holds the body. */
  void receivedRequest(ProxyEvent event) throws ProxyException;

  /** One chunk of the request body is in the receiving buffer. */
  void receivingRequestBody(ProxyEvent event) throws ProxyException;

  void receivedResponseHeader(ProxyEvent event) throws ProxyException;

  /** One chunk of the response body is in the receiving buffer. */
  void receivingResponseBody(ProxyEvent event) throws ProxyException;

  /** The whole response has been read; with setBufferResponseBody the receiving buffer holds the body. */
  void receivedResponse(ProxyEvent event) throws ProxyException;

  /**
   * An exception thrown from this or the two ends below is logged by the event source, not passed
   * on. It cannot stop other ends or the exchange's own cleanup.
   */
  void transactionComplete(ProxyEvent event) throws ProxyException;

  void transactionException(ProxyEvent event) throws ProxyException;

  void cancelTransaction(ProxyEvent event) throws ProxyException;
}
