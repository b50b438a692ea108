package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.net.LocationMatchable;
import com.xk72.net.LocationMatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SessionTest
{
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
    session.addTransaction(transaction("http", "example.com", 8080, "/api/v1/"));
    session.addTransaction(transaction("http", "example.com", -1, "/"));

    assertEquals(2, session.getChildren().size());
    Host host = (Host) session.getChildren().get(0);
    Path v1 = (Path) users.getParent();
    assertEquals("v1", v1.getPathName());
    assertEquals("api", v1.getParent().toString());
    assertSame(host, v1.getHost());
    assertEquals(2, v1.getChildren().size());
    assertEquals("users?id=2", users.getFileName());
    assertTrue(LocationMatcher.matches(users.toLocation(), List.of((LocationMatchable) v1::toLocation)));
    assertFalse(LocationMatcher.matches(users.toLocation(), List.of((LocationMatchable) defaultPortHostLocation(session))));
    Host defaultPortHost = (Host) session.getChildren().get(1);
    assertEquals("80", defaultPortHost.getActualPort());
    assertSame(defaultPortHost, session.getChildren().get(1).getChildren().get(0).getParent());
    assertEquals(List.of(
        "added http://example.com:8080 to Session",
        "below: added api to http://example.com:8080",
        "below: added v1 to api",
        "below: added http://example.com:8080/api/v1/users?id=2 to v1",
        "below: added http://example.com:8080/api/v1/ to v1",
        "added http://example.com to Session",
        "below: added http://example.com/ to http://example.com"), events);

    events.clear();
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
    listen(session);
    session.clear();
    assertEquals(List.of("below: removed https://example.com/a/b", "below: removed a", "removed https://example.com"), events);
    assertEquals(0, session.getChildren().size());
  }
}
