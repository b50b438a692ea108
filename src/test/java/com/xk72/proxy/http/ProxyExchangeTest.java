package com.xk72.proxy.http;

import com.sun.net.httpserver.HttpServer;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.io.CaptureOutputStream;
import com.xk72.proxy.io.LineInputStream;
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
    server.createContext("/echo", x -> {
      // a chunked, gzip-encoded answer holding the request body
      byte[] body = x.getRequestBody().readAllBytes();
      x.getResponseHeaders().add("Content-Encoding", "gzip");
      x.sendResponseHeaders(200, 0);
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

  private boolean exchange(String method, String path, String header, LineInputStream body) throws Exception {
    ProxyEvent event = new ProxyEvent(context);
    context.fireEventCreated(event);
    event.setMethod(method);
    event.setProtocol("http");
    event.setHost("127.0.0.1");
    event.setPort(server.getAddress().getPort());
    event.setFile(path);
    event.setProtocolVersion("HTTP/1.1");
    event.setRequestHeader(HttpFields.parse(method + " " + path + " HTTP/1.1\nHost: 127.0.0.1\n" + header));
    context.fireRequestStarted(event);
    context.fireRequestHeaderReceived(event);
    RemoteConnection remote = new RemoteConnection(context);
    try {
      remote.connect(event);
      return new ProxyExchange(context, event, body, new CaptureOutputStream(client), remote, false, false).execute();
    } finally {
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
    assertEquals(List.of("transactionConnect", "receivedRequestURL", "receivedRequestHeader", "resolvingRemote", "connectingToRemote",
        "connectedToRemote", "receivedRequest", "receivedResponseHeader", "receivingResponseBody", "receivedResponse",
        "transactionComplete"), calls);
  }

  @Test
  void chunkedRequestBodyIsPassedOnAndResponseDecodedOnRequest() throws Exception {
    filters.add(new ProxyAdapter() {
      @Override
      public void receivedResponseHeader(ProxyEvent event) {
        event.setWantResponseBodyDecoded();
      }
    });
    String chunks = "3\r\nabc\r\n4;x=y\r\ndefg\r\n0\r\nTrailer: 1\r\n\r\n";
    exchange("POST", "/echo", "Transfer-Encoding: chunked\n",
        new LineInputStream(new ByteArrayInputStream(chunks.getBytes(StandardCharsets.ISO_8859_1))));
    HttpFields response = HttpFields.parse(answer().substring(0, answer().indexOf("\r\n\r\n")));
    assertNull(response.getField("Content-Encoding"));
    assertNull(response.getField("Transfer-Encoding"));
    assertEquals(7, response.getLongField("Content-Length"));
    assertTrue(answer().endsWith("\r\n\r\nabcdefg"), answer());
  }

  @Test
  void filterAbortEndsTheExchangeWithAnErrorAnswer() throws Exception {
    filters.add(new ProxyAdapter() {
      @Override
      public void receivedRequest(ProxyEvent event) throws ProxyException {
        throw new ProxyAbortException("Blocked " + event);
      }
    });
    assertFalse(exchange("GET", "/hello", "", null));
    assertTrue(answer().startsWith("HTTP/1.1 403"), answer());
    assertTrue(answer().contains("Blocked http://127.0.0.1:"), answer());
    assertEquals("transactionException", calls.get(calls.size() - 1));
    assertFalse(calls.contains("receivedRequest") || calls.contains("transactionComplete"), calls.toString());
  }
}
