/*
 * Tests how a Session files transactions into a tree of hosts, path segments and transactions, and
 * which events its listeners receive. It also covers how the session clears and trims, and how
 * SessionRecordingListener turns proxy events into recorded transactions. The listen helper writes
 * one line per notification into events, so assertions check both what was sent and in what order.
 */
package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.net.LocationMatchable;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.http.HttpFields;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SessionTest
{
  /**
   * JUnit creates a new instance for each test, so this list starts empty in every test.
   */
  private final List<String> events = new ArrayList<>();

  private static Transaction transaction(String protocol, String host, int port, String file)
  {
    Transaction transaction = new Transaction();
    transaction.setProtocol(protocol);
    transaction.setHost(host);
    transaction.setPort(port);
    transaction.setFile(file);
    return transaction;
  }

  /**
   * The model listener hears changes to the session's own children, the hosts. The descendant
   * listener hears changes further down, each logged with a below: prefix.
   */
  private void listen(Session session)
  {
    session.addModelListener(new ModelListener() {
      public void modelChanged(ModelEvent event) { events.add("changed " + event.getSource()); }
      public void modelChildAdded(ModelEvent event) { events.add("added " + event.getSubject() + " to " + event.getSource()); }
      public void modelChildRemoved(ModelEvent event) { events.add("removed " + event.getSubject()); }
    });
    session.addModelDescendantListener(new ModelDescendantListener() {
      public void onChildAdded(ModelEvent event) { events.add("below: added " + event.getSubject() + " to " + event.getSource()); }
      public void onModelChanged(ModelEvent event) { events.add("below: changed " + event.getSource()); }
      public void onChildRemoved(ModelEvent event) { events.add("below: removed " + event.getSubject()); }
    });
  }

  @Test
  void filesTransactionsUnderTheirHostAndPathAndTellsTheListeners()
  {
    Session session = new Session();
    listen(session);
    Transaction users = transaction("http", "example.com", 8080, "/api/v1/users?id=2");
    session.addTransaction(users);
    // This request shares host, port and path with users, so it goes under the same v1 node; the
    // trailing slash puts it in v1 too.
    session.addTransaction(transaction("http", "example.com", 8080, "/api/v1/"));
    // Port -1 makes a separate host, filed second, whose actual port is 80 below.
    session.addTransaction(transaction("http", "example.com", -1, "/"));

    assertEquals(2, session.getChildren().size());
    Host host = (Host) session.getChildren().get(0);
    Path v1 = (Path) users.getParent();
    assertEquals("v1", v1.getPathName());
    assertEquals("api", v1.getParent().toString());
    assertSame(host, v1.getHost());
    assertEquals(2, v1.getChildren().size());
    // The file name keeps the query string.
    assertEquals("users?id=2", users.getFileName());
    assertTrue(LocationMatcher.matches(users.toLocation(), List.of((LocationMatchable) v1::toLocation)));
    // The transaction's location matches that of its parent path, but not that of the port-80
    // host, since the ports differ.
    assertFalse(LocationMatcher.matches(users.toLocation(), List.of((LocationMatchable) defaultPortHostLocation(session))));
    Host defaultPortHost = (Host) session.getChildren().get(1);
    assertEquals("80", defaultPortHost.getActualPort());
    assertSame(defaultPortHost, session.getChildren().get(1).getChildren().get(0).getParent());
    // The host is announced to the session listener, then each new path segment and transaction
    // below it, in order. A node that already exists, such as v1 for the second request, produces
    // no event.
    assertEquals(List.of(
        "added http://example.com:8080 to Session",
        "below: added api to http://example.com:8080",
        "below: added v1 to api",
        "below: added http://example.com:8080/api/v1/users?id=2 to v1",
        "below: added http://example.com:8080/api/v1/ to v1",
        "added http://example.com to Session",
        "below: added http://example.com/ to http://example.com"), events);

    events.clear();
    // A change on a transaction reaches only the descendant listener.
    users.fireModelChanged();
    assertEquals(List.of("below: changed http://example.com:8080/api/v1/users?id=2"), events);
  }

  private static LocationMatchable defaultPortHostLocation(Session session)
  {
    return session.getChildren().get(1)::toLocation;
  }

  @Test
  void clearRemovesEachNodeLeavesFirst()
  {
    Session session = new Session();
    session.addTransaction(transaction("https", "example.com", -1, "/a/b"));
    // Listening begins after the add, so only removals are logged: the transaction first, then
    // path a, then the host.
    listen(session);
    session.clear();
    assertEquals(List.of("below: removed https://example.com/a/b", "below: removed a", "removed https://example.com"), events);
    assertEquals(0, session.getChildren().size());
  }

  @Test
  void recordsAFinishedEventWithItsProperties()
  {
    Session session = new Session();
    ProxyEvent event = new ProxyEvent(new DefaultProxyConnectionContext());
    event.setMethod("GET");
    event.setProtocol("https");
    event.setHost("example.com");
    event.setFile("/x?y=1");
    event.setStatus(ProxyEvent.STATUS_COMPLETE);
    // Properties put in this list attribute are copied onto the transaction under their names.
    event.addToListAttribute(TransactionEvents.TRANSACTION_PROPERTIES, new PropertyPair("Select", Boolean.TRUE));
    new SessionRecordingListener(session).transactionComplete(event);

    Transaction transaction = (Transaction) session.getChildren().get(0).getChildren().get(0);
    assertEquals("https://example.com/x?y=1", transaction.toString());
    assertEquals(Boolean.TRUE, transaction.getProperty("Select"));
    assertEquals("Complete", Transaction.getStatusName(transaction.getStatus()));
  }

  @Test
  void recordsBodyPiecesFromAReusedBufferAndTheLengthForAChunkedBody() throws Exception
  {
    Session session = new Session();
    SessionRecordingListener listener = new SessionRecordingListener(session);
    ProxyEvent event = new ProxyEvent(new DefaultProxyConnectionContext());
    event.setProtocol("http");
    event.setHost("example.com");
    event.setFile("/");
    event.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n"));
    // One 8-byte buffer is reused for both pieces, with the length telling how many bytes are
    // valid. The result abcde shows each piece was kept before the buffer was overwritten.
    byte[] buffer = new byte[8];
    for (String piece : new String[] {"abc", "de"}) {
      System.arraycopy(piece.getBytes(), 0, buffer, 0, piece.length());
      event.setReceivingBuffer(buffer);
      event.setReceivingBufferLength(piece.length());
      listener.receivingResponseBody(event);
    }
    event.setReceivingBuffer(null);
    listener.receivedResponse(event);
    listener.transactionComplete(event);

    Transaction transaction = (Transaction) session.getChildren().get(0).getChildren().get(0);
    assertEquals("abcde", new String(transaction.getResponseBody()));
    // The chunked Transfer-Encoding is dropped and replaced by a Content-Length equal to the 5
    // bytes recorded.
    assertEquals("5", transaction.getResponseHeader().getField("Content-Length"));
    assertEquals(null, transaction.getResponseHeader().getField("Transfer-Encoding"));
  }

  @Test
  void trimRemovesTheOldestTransactionsAndTheHostsTheyLeaveEmpty()
  {
    Session session = new Session();
    long now = System.currentTimeMillis();
    String[] hosts = {"old.example", "new.example", "new.example"};
    for (int i = 0; i < hosts.length; i++) {
      Transaction transaction = transaction("http", hosts[i], -1, "/p/" + i);
      // Start times one millisecond apart fix the age order, making the old.example transaction
      // the oldest.
      transaction.setStartTime(new java.util.Date(now + i));
      transaction.setResponseBody(new byte[10]);
      session.addTransaction(transaction);
    }
    // With trim(2, 0) the oldest transaction goes, and old.example, left empty, goes with it;
    // trim(0, 1) then empties the session.
    session.trim(2, 0);
    assertEquals(1, session.getChildren().size());
    assertEquals("http://new.example", session.getChildren().get(0).toString());
    session.trim(0, 1);
    assertEquals(0, session.getChildren().size());
  }
}
