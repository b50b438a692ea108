/*
 * Bodies build up in event attributes: each received chunk is appended, the end-of-message
 * callback may overwrite that buffer with the whole body, and any of the three end callbacks takes
 * both bodies off the event, rewrites a Transfer-Encoding header to a Content-Length and adds the
 * transaction to the session. Taking a body removes its attribute, so the buffers do not stay on
 * the event.
 */
package com.xk72.charles.model;

import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import java.io.ByteArrayOutputStream;

/**
 * Records each finished proxy event into its session as a transaction, with the request and response
 * bodies as they were passed on (whole when a listener buffered them). Bodies are kept without a
 * transfer coding, so the recorded header then gives their length.
 */
public class SessionRecordingListener extends ProxyAdapter {
  /**
   * Separate keys keep the request and response buffers apart on the same event.
   */
  private static final String REQUEST_BODY = "com.xk72.charles.model.SessionRecordingListener.REQUEST_BODY";
  private static final String RESPONSE_BODY = "com.xk72.charles.model.SessionRecordingListener.RESPONSE_BODY";

  private final Session session;

  public SessionRecordingListener(Session session) {
    this.session = session;
  }

  public Session getSession() {
    return session;
  }

  @Override
  public void receivingRequestBody(ProxyEvent event) {
    append(event, REQUEST_BODY);
  }

  @Override
  public void receivedRequest(ProxyEvent event) {
    replace(event, REQUEST_BODY);
  }

  @Override
  public void receivingResponseBody(ProxyEvent event) {
    append(event, RESPONSE_BODY);
  }

  @Override
  public void receivedResponse(ProxyEvent event) {
    replace(event, RESPONSE_BODY);
  }

  @Override
  public void transactionComplete(ProxyEvent event) {
    record(event);
  }

  @Override
  public void transactionException(ProxyEvent event) {
    record(event);
  }

  @Override
  public void cancelTransaction(ProxyEvent event) {
    record(event);
  }

  /**
   * Creates and stores an empty buffer on first use, so later chunks for the same event append to
   * the same stream.
   */
  private static ByteArrayOutputStream body(ProxyEvent event, String key) {
    ByteArrayOutputStream body = (ByteArrayOutputStream) event.getAttribute(key);
    if (body == null) {
      body = new ByteArrayOutputStream();
      event.setAttribute(key, body);
    }
    return body;
  }

  private static void append(ProxyEvent event, String key) {
    if (event.getReceivingBuffer() != null) {
      // Only the first getReceivingBufferLength bytes of the buffer are valid; a null buffer means
      // no chunk and is skipped.
      body(event, key).write(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
    }
  }

  /** At the end of a body a buffer still set holds the whole body. */
  private static void replace(ProxyEvent event, String key) {
    if (event.getReceivingBuffer() != null) {
      ByteArrayOutputStream body = body(event, key);
      // Reset drops the chunks appended so far, so the body is not stored twice: chunks "ab" and
      // "cd" give "abcd", and a final buffer of "abcd" then leaves "abcd", not "abcdabcd".
      body.reset();
      body.write(event.getReceivingBuffer(), 0, event.getReceivingBufferLength());
    }
  }

  private static byte[] take(ProxyEvent event, String key) {
    ByteArrayOutputStream body = (ByteArrayOutputStream) event.getAttribute(key);
    event.removeAttribute(key);
    // An absent or empty body is recorded as null, which Transaction treats as no body.
    return body != null && body.size() > 0 ? body.toByteArray() : null;
  }

  private static Fields framed(Fields header, byte[] body) {
    // A header without Transfer-Encoding is kept as the same object; one with it is cloned first,
    // so the event's header is left unchanged.
    if (header == null || header.getField("Transfer-Encoding") == null) {
      return header;
    }
    Fields copy = (Fields) header.clone();
    copy.removeField("Transfer-Encoding");
    // Example: a 1200-byte body gives Content-Length 1200; a null body gives 0.
    copy.setField("Content-Length", String.valueOf(body != null ? body.length : 0));
    return copy;
  }

  private void record(ProxyEvent event) {
    // An event without a host cannot be filed under a Host, so nothing is recorded.
    if (event.getHost() == null) {
      return;
    }
    Transaction transaction = new Transaction();
    TransactionEvents.copyEventToTransaction(transaction, event);
    byte[] request = take(event, REQUEST_BODY);
    byte[] response = take(event, RESPONSE_BODY);
    // The headers are fixed after the copy because copyEventToTransaction sets the event's own
    // header objects, which framed clones before changing.
    transaction.setRequestHeader(framed(transaction.getRequestHeader(), request));
    transaction.setResponseHeader(framed(transaction.getResponseHeader(), response));
    transaction.setRequestBody(request);
    transaction.setResponseBody(response);
    session.addTransaction(transaction);
  }
}
