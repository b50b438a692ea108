package com.xk72.proxy;

/**
 * Where events come from: each fire method runs one ProxyListener callback, first through the filter
 * chain and then the listener. The three ends of an event do not throw: a listener's failure there
 * is logged.
 */
public interface ProxyEventSource {

  /**
   * The listener gets each callback after every filter in the chain has run. A null listener
   * leaves only the filters to receive events. The three ends set the event's final status first,
   * so listeners there already see COMPLETE, FAILED or CANCELLED.
   */
  void setProxyListener(ProxyListener listener);

  /** transactionConnect */
  void fireEventCreated(ProxyEvent event) throws ProxyException;

  /** receivedRequestAddress */
  void fireRequestAddressReceived(ProxyEvent event) throws ProxyException;

  /** receivedRequestURL */
  void fireRequestStarted(ProxyEvent event) throws ProxyException;

  /** receivedRequestHeader */
  void fireRequestHeaderReceived(ProxyEvent event) throws ProxyException;

  /** resolvingRemote */
  void fireResolvingRemote(ProxyEvent event) throws ProxyException;

  /** connectingToRemote */
  void fireConnectingToRemote(ProxyEvent event) throws ProxyException;

  /** connectedToRemote */
  void fireConnectedToRemote(ProxyEvent event) throws ProxyException;

  /** receivingRequestBody */
  void fireRequestData(ProxyEvent event) throws ProxyException;

  /** receivedRequest */
  void fireRequestComplete(ProxyEvent event) throws ProxyException;

  /** receivedResponseHeader */
  void fireResponseHeader(ProxyEvent event) throws ProxyException;

  /** receivingResponseBody */
  void fireResponseData(ProxyEvent event) throws ProxyException;

  /** receivedResponse */
  void fireResponseComplete(ProxyEvent event) throws ProxyException;

  /** transactionComplete */
  void fireEventComplete(ProxyEvent event);

  /** transactionException */
  void fireEventFailed(ProxyEvent event);

  /** cancelTransaction */
  void fireEventCancelled(ProxyEvent event);
}
