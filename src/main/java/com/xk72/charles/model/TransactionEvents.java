package com.xk72.charles.model;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Copies between a proxy event and a transaction. Bodies are not copied: the event only holds the
 * chunk being received (SessionRecordingListener gathers them).
 */
public final class TransactionEvents {
  /**
   * Event list attribute of PropertyPairs that become properties of the recorded transaction.
   */
  public static final String TRANSACTION_PROPERTIES = "com.xk72.charles.model.TransactionEvents.TRANSACTION_PROPERTIES";

  /**
   * Event list attribute of notes (Strings) that filters leave; the transaction keeps the list as a
   * property under the same name.
   */
  public static final String NOTES = "com.xk72.charles.NOTES";

  private TransactionEvents() {
  }

  public static void copyEventToTransaction(Transaction transaction, ProxyEvent event) {
    transaction.setMethod(event.getMethod());
    transaction.setProtocol(event.getProtocol());
    transaction.setHost(event.getHost());
    transaction.setPort(event.getPort());
    transaction.setPath(event.getPath());
    transaction.setQuery(event.getQuery());
    transaction.setProtocolVersion(event.getProtocolVersion());
    // The headers are the event's own objects, not copies.
    transaction.setRequestHeader(event.getRequestHeader());
    transaction.setResponseHeader(event.getResponseHeader());
    transaction.setStatus(event.getStatus());
    transaction.setStartTime(event.getStartTime());
    transaction.setEndTime(event.getTransactionEnd());
    // The notes go into a new list, so notes added to the event later do not reach the
    // transaction.
    if (event.getAttribute(NOTES) != null) {
      transaction.setProperty(NOTES, new ArrayList<Object>((List<?>) event.getAttribute(NOTES)));
    }
    // Properties are applied after the notes, so a PropertyPair named NOTES replaces the note
    // list. Any entry that is not a PropertyPair throws ClassCastException.
    List<?> properties = (List<?>) event.getAttribute(TRANSACTION_PROPERTIES);
    if (properties != null) {
      for (Object property : properties) {
        transaction.setProperty(((PropertyPair) property).getName(), ((PropertyPair) property).getValue());
      }
    }
  }

  /**
   * Status, times, bodies and properties are not copied back. The headers are shared, not copied.
   */
  public static void copyTransactionToEvent(Transaction transaction, ProxyEvent event) {
    event.setMethod(transaction.getMethod());
    event.setProtocol(transaction.getProtocol());
    event.setHost(transaction.getHost());
    event.setPort(transaction.getPort());
    event.setPath(transaction.getPath());
    event.setQuery(transaction.getQuery());
    event.setProtocolVersion(transaction.getProtocolVersion());
    event.setRequestHeader(transaction.getRequestHeader());
    event.setResponseHeader(transaction.getResponseHeader());
  }
}
