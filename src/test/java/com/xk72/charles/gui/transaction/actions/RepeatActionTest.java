/*
 * Starts one loopback server for the whole class. Its handler sleeps 300 ms per request and counts
 * total hits, requests in flight, and the highest number in flight at once. The proxy manager
 * records into a shared session while the tests run, and waitForAnswers polls a session until
 * enough transactions carry a response. A plain repeat must land in that recording session, while
 * an advanced repeat with a count and a concurrency writes its answers to a separate session.
 */
package com.xk72.charles.gui.transaction.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;
import com.xk72.charles.model.ModelNode;
import com.xk72.proxy.http.HttpFields;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Repeat and Advanced Repeat send a recorded request again to a local server and record the answers. */
class RepeatActionTest {
  static HttpServer origin;
  static final AtomicInteger hits = new AtomicInteger();
  /**
   * running goes up when a request enters and down after its sleep; mostAtOnce keeps the peak,
   * which measures concurrency.
   */
  static final AtomicInteger running = new AtomicInteger();
  static final AtomicInteger mostAtOnce = new AtomicInteger();
  static Session recording = new Session();

  @BeforeAll
  static void start() throws Exception {
    origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // A cached pool lets the server handle requests in parallel; with the default executor,
    // requests run on the server's single thread and the peak could never exceed one.
    origin.setExecutor(Executors.newCachedThreadPool());
    origin.createContext("/", exchange -> {
      // Holding each request for 300 ms makes overlapping requests show up in running.
      mostAtOnce.accumulateAndGet(running.incrementAndGet(), Math::max);
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
      }
      running.decrementAndGet();
      // The body echoes the hit number and the path.
      byte[] body = ("hit " + hits.incrementAndGet() + " " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    origin.start();
    CharlesContext.testInstance().getProxyManager().setRecordingSession(recording);
  }

  @AfterAll
  static void stop() {
    CharlesContext.getInstance().getProxyManager().setRecordingSession(null);
    origin.stop(0);
  }

  /**
   * Builds a GET to the local server without adding it to any session.
   */
  static Transaction recorded(String path) throws Exception {
    Transaction t = new Transaction();
    t.setMethod("GET");
    t.setProtocol("http");
    t.setHost("127.0.0.1");
    t.setPort(origin.getAddress().getPort());
    t.setFile(path);
    t.setProtocolVersion("HTTP/1.1");
    t.setRequestHeader(HttpFields.parse("GET " + path + " HTTP/1.1\nHost: 127.0.0.1:" + origin.getAddress().getPort()));
    return t;
  }

  /**
   * Flattens the session into its transactions and keeps those with a response body, polling up to
   * 100 times 50 ms apart. About five seconds without enough answers fails the test.
   */
  static List<Transaction> waitForAnswers(Session session, int count) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      TransactionList list = new TransactionList();
      list.addNodes(new ModelNode[] {session});
      List<Transaction> all = list.getTransactions();
      all.removeIf(t -> t.getResponseBody() == null);
      if (all.size() >= count) {
        return all;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not recorded");
  }

  @Test
  void repeatAndAdvancedRepeatSendAgainAndRecord() throws Exception {
    new RepeatAction(recorded("/once")).actionPerformed(null);
    Transaction repeated = waitForAnswers(recording, 1).get(0);
    assertEquals("/once", repeated.getPath());
    assertEquals(200, repeated.getResponseStatus());

    Session newSession = new Session();
    mostAtOnce.set(0);
    int before = hits.get();
    // Three repeats, at most two at a time, recorded into a new session.
    new AdvancedRepeatAction(recorded("/thrice")).repeat(3, 2, newSession);
    List<Transaction> answers = waitForAnswers(newSession, 3);
    // Waits longer than one more request takes, so any extra request would have arrived and been
    // counted.
    Thread.sleep(500);
    assertEquals(3, hits.get() - before);
    // With 3 requests and a concurrency of 2, two overlap and the third waits, so the peak in
    // flight must be exactly 2.
    assertEquals(2, mostAtOnce.get());
    assertEquals(3, answers.size());
    assertEquals("/thrice", answers.get(2).getPath());
    // The recording session still holds only the first repeat's answer, so the advanced repeat
    // added nothing there.
    assertEquals(1, waitForAnswers(recording, 1).size());
  }
}
