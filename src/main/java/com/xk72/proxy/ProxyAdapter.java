/*
 * Every ProxyListener callback here takes the exchange's ProxyEvent and returns at once without
 * reading or changing it, and none throws ProxyException. A subclass can therefore override only
 * the callbacks it needs, while the rest leave the event's URL parts, headers, body buffer and
 * attributes as they were.
 */
package com.xk72.proxy;

/**
 * A ProxyListener that does nothing, for listeners that want a few of the callbacks.
 */
public class ProxyAdapter implements ProxyListener {

  public void transactionConnect(ProxyEvent event) throws ProxyException {
  }

  public void receivedRequestAddress(ProxyEvent event) throws ProxyException {
  }

  public void receivedRequestURL(ProxyEvent event) throws ProxyException {
  }

  public void receivedRequestHeader(ProxyEvent event) throws ProxyException {
  }

  public void resolvingRemote(ProxyEvent event) throws ProxyException {
  }

  public void connectingToRemote(ProxyEvent event) throws ProxyException {
  }

  public void connectedToRemote(ProxyEvent event) throws ProxyException {
  }

  public void receivedRequest(ProxyEvent event) throws ProxyException {
  }

  public void receivingRequestBody(ProxyEvent event) throws ProxyException {
  }

  public void receivedResponseHeader(ProxyEvent event) throws ProxyException {
  }

  public void receivingResponseBody(ProxyEvent event) throws ProxyException {
  }

  public void receivedResponse(ProxyEvent event) throws ProxyException {
  }

  public void transactionComplete(ProxyEvent event) throws ProxyException {
  }

  public void transactionException(ProxyEvent event) throws ProxyException {
  }

  public void cancelTransaction(ProxyEvent event) throws ProxyException {
  }
}
