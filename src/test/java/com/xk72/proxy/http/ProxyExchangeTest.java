/*
 * Drives one ProxyExchange directly, with no listening proxy, against a local HttpServer with
 * several handlers. exchange builds a ProxyEvent by hand, fires the created, request-started and
 * header-received events, connects a RemoteConnection and runs the exchange, writing what the
 * client would get into a byte buffer. A dynamic-proxy listener records each callback name, and a
 * list shared with the context serves as its filter chain, so tests can check callback order, body
 * handling, upstream proxy use and aborts. JUnit builds a new instance per test, so calls, filters
 * and the client buffer start empty each time.
 */
package com.xk72.proxy.http;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.codec.Base64;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.io.CaptureOutputStream;
import com.xk72.proxy.io.LineInputStream;
import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class ProxyExchangeTest {

  private HttpServer server;
  private final List<String> calls = new ArrayList<>();
  private final List<ProxyListener> filters = new ArrayList<>();
  private final DefaultProxyConnectionContext context = new DefaultProxyConnectionContext();
  /**
   * Collects the bytes sent back toward the client; answer reads them as ISO-8859-1, one char per
   * byte.
   */
  private final ByteArrayOutputStream client = new ByteArrayOutputStream();

  @BeforeEach
  void start() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/hello", x -> {
      byte[] body = "hello".getBytes(StandardCharsets.US_ASCII);
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    server.createContext("/seen", x -> {
      // answers with the request line's target and the proxy credentials it was sent
      byte[] body = (x.getRequestURI() + " " + x.getRequestHeaders().getFirst("Proxy-Authorization")).getBytes(StandardCharsets.US_ASCII);
      x.sendResponseHeaders(200, body.length);
      x.getResponseBody().write(body);
      x.close();
    });
    server.createContext("/echo", x -> {
      // a chunked, gzip-encoded answer holding the request body
      byte[] body = x.getRequestBody().readAllBytes();
      x.getResponseHeaders().add("Content-Encoding", "gzip");
      // A length of zero makes HttpServer send the answer chunked.
      x.sendResponseHeaders(200, 0);
      // Closing the gzip stream writes its trailer and closes the response body.
      try (OutputStream out = new GZIPOutputStream(x.getResponseBody())) {
        out.write(body);
      }
      x.close();
    });
    server.start();
    // records every callback by name
    context.setProxyListener((ProxyListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ProxyListener.class},
        (proxy, method, args) -> calls.add(method.getName())));
    context.setFilterChain(filters);
  }

  @AfterEach
  void stop() {
    server.stop(0);
  }

  /**
   * Sends to the test server on its own port.
   */
  private boolean exchange(String method, String path, String header, LineInputStream body) throws Exception {
    return exchange("127.0.0.1", server.getAddress().getPort(), method, path, header, body);
  }

  private boolean exchange(String host, int port, String method, String path, String header, LineInputStream body) throws Exception {
    ProxyEvent event = new ProxyEvent(context);
    // Fires the events a connection would fire before the remote side is connected, in the same
    // order.
    context.fireEventCreated(event);
    event.setMethod(method);
    event.setProtocol("http");
    event.setHost(host);
    event.setPort(port);
    event.setFile(path);
    event.setProtocolVersion("HTTP/1.1");
    event.setRequestHeader(HttpFields.parse(method + " " + path + " HTTP/1.1\nHost: 127.0.0.1\n" + header));
    context.fireRequestStarted(event);
    context.fireRequestHeaderReceived(event);
    RemoteConnection remote = new RemoteConnection(context);
    try {
      remote.connect(event);
      // Bypass rules decide this per host, which sends the second upstream-test request straight
      // to the origin.
      boolean viaUpstreamProxy = context.usesUpstreamProxy(host, "http");
      // The result is true on completion and false when aborted, as the abort test expects.
      return new ProxyExchange(context, event, body, new CaptureOutputStream(client), remote, viaUpstreamProxy, false).execute();
    } finally {
      // Closed even if execute throws, so no connection to the server is left open.
      remote.close();
    }
  }

  private String answer() {
    return client.toString(StandardCharsets.ISO_8859_1);
  }

  @Test
  void requestRunsTheCallbacksInOrderAndAnswersTheClient() throws Exception {
    assertTrue(exchange("GET", "/hello", "", null));
    assertTrue(answer().startsWith("HTTP/1.1 200"), answer());
    assertTrue(answer().endsWith("\r\n\r\nhello"), answer());
    // The listener sees the whole sequence from connect to complete, with no exception.
    assertEquals(List.of("transactionConnect", "receivedRequestURL", "receivedRequestHeader", "resolvingRemote", "connectingToRemote",
        "connectedToRemote", "receivedRequest", "receivedResponseHeader", "receivingResponseBody", "receivedResponse",
        "transactionComplete"), calls);
  }

  @Test
  void chunkedRequestBodyIsPassedOnAndResponseDecodedOnRequest() throws Exception {
    filters.add(new ProxyAdapter() {
      @Override
      public void receivedResponseHeader(ProxyEvent event) {
        // Asks for the decoded body, so the client gets it unzipped and with a fixed length.
        event.setWantResponseBodyDecoded();
      }
    });
    // Chunks of 3 and 4 bytes, the second with an extension, then a zero chunk and a trailer; the
    // origin should receive abcdefg.
    String chunks = "3\r\nabc\r\n4;x=y\r\ndefg\r\n0\r\nTrailer: 1\r\n\r\n";
    exchange("POST", "/echo", "Transfer-Encoding: chunked\n",
        new LineInputStream(new ByteArrayInputStream(chunks.getBytes(StandardCharsets.ISO_8859_1))));
    HttpFields response = HttpFields.parse(answer().substring(0, answer().indexOf("\r\n\r\n")));
    assertNull(response.getField("Content-Encoding"));
    assertNull(response.getField("Transfer-Encoding"));
    // 7 is abc plus defg, after the echo is unzipped and de-chunked.
    assertEquals(7, response.getLongField("Content-Length"));
    assertTrue(answer().endsWith("\r\n\r\nabcdefg"), answer());
  }

  @Test
  void upstreamProxyGetsTheAbsoluteUrlAndCredentialsUnlessBypassed() throws Exception {
    int port = server.getAddress().getPort();
    // The test server itself plays the upstream proxy, so /seen reports what the upstream
    // received.
    context.setUpstreamProxy("http", "127.0.0.1", port, null, "user", "pw");
    context.setUpstreamProxyBypass(List.of("*.local", "127.0.0.1"));
    // origin.invalid never resolves, so an answer can only come by way of the upstream.
    exchange("origin.invalid", 8080, "GET", "/seen?q=1", "", null);
    // Through an upstream the request target is the absolute URL with its port, and the Basic
    // credentials header is added.
    assertTrue(answer().endsWith("\r\n\r\nhttp://origin.invalid:8080/seen?q=1 Basic dXNlcjpwdw=="), answer());
    client.reset();
    exchange("127.0.0.1", port, "GET", "/seen", "", null);
    assertTrue(answer().endsWith("\r\n\r\n/seen null"), answer());
  }

  /** The upstream proxy asks for NTLM; the handshake's three messages go over one connection. */
  @Test
  void upstreamProxyNtlmHandshake() throws Exception {
    server.createContext("/ntlm", x -> {
      String authorization = x.getRequestHeaders().getFirst("Proxy-Authorization");
      // Skips the five characters of the NTLM scheme name and its space before the base64 message.
      byte[] message = authorization != null ? Base64.decode(authorization.substring(5)) : null;
      byte[] body = new byte[0];
      // Byte 8 of an NTLM message holds its type: no header or a type 1 gets a 407 challenge, and
      // anything else is read as the final type 3.
      if (message == null || message[8] == 1) {
        Type2Message type2 = message == null ? null : new Type2Message(new Type1Message(message), new byte[] {1, 2, 3, 4, 5, 6, 7, 8}, "CORP");
        if (type2 != null) {
          type2.setTargetInformation(new byte[4]);
        }
        x.getResponseHeaders().add("Proxy-Authenticate", type2 == null ? "NTLM" : "NTLM " + Base64.encode(type2.toByteArray()));
        // -1 sends the 407 with no body.
        x.sendResponseHeaders(407, -1);
      } else {
        Type3Message type3 = new Type3Message(message);
        // Answers with the domain and user from the final message, so the client only sees them if
        // the handshake completed.
        body = (type3.getDomain() + "\\" + type3.getUser()).getBytes(StandardCharsets.US_ASCII);
        x.sendResponseHeaders(200, body.length);
      }
      x.getResponseBody().write(body);
      x.close();
    });
    context.setUpstreamProxy("http", "127.0.0.1", server.getAddress().getPort(), "CORP", "user", "pw");
    // The 407 challenges stay between the exchange and the upstream; the client sees only the
    // final answer.
    exchange("origin.invalid", 8080, "GET", "/ntlm", "", null);
    assertTrue(answer().startsWith("HTTP/1.1 200") && answer().endsWith("\r\n\r\nCORP\\user"), answer());
  }

  @Test
  void filterAbortEndsTheExchangeWithAnErrorAnswer() throws Exception {
    filters.add(new ProxyAdapter() {
      @Override
      public void receivedRequest(ProxyEvent event) throws ProxyException {
        // Aborts from a filter when receivedRequest is fired.
        throw new ProxyAbortException("Blocked " + event);
      }
    });
    assertFalse(exchange("GET", "/hello", "", null));
    // The abort becomes a 403 whose body includes the exception message.
    assertTrue(answer().startsWith("HTTP/1.1 403"), answer());
    assertTrue(answer().contains("Blocked http://127.0.0.1:"), answer());
    // The listener's last call is transactionException, and it never sees receivedRequest, which
    // the filter stopped.
    assertEquals("transactionException", calls.get(calls.size() - 1));
    assertFalse(calls.contains("receivedRequest") || calls.contains("transactionComplete"), calls.toString());
  }
}
