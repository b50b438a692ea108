/*
 * Builds a Session of three completed transactions from raw header text. HttpFields parses the
 * headers. Method, path and version come from the first line, and host and port from the Host
 * field. Start times are 1000, 2000 and 3000 ms, and each transaction lasts 150 ms.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.GZIPOutputStream;

/**
 * A recorded session for the export, session file and Auto Save tests: a form POST, a gzipped
 * JSON answer with a query and a binary answer.
 */
public final class TestSessions {
  private TestSessions() {
  }

  public static Session session() throws Exception {
    Session session = new Session();
    session.addTransaction(transaction(1000, "POST /login HTTP/1.1\nHost: a.test\nContent-Type: application/x-www-form-urlencoded",
        "user=me&pass=x", "HTTP/1.1 302 Found\nLocation: /home\nContent-Type: text/html", "<p>moved & \"gone\"</p>".getBytes()));
    ByteArrayOutputStream gzip = new ByteArrayOutputStream();
    // Closing the GZIP stream writes its trailer, and this must happen before toByteArray or the
    // data is cut short.
    try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
      out.write("{\"ok\":true}".getBytes(StandardCharsets.UTF_8));
    }
    session.addTransaction(transaction(2000, "GET /api/v1/items?id=2&q=a,b HTTP/1.1\nHost: a.test",
        null, "HTTP/1.1 200 OK\nContent-Type: application/json\nContent-Encoding: gzip", gzip.toByteArray()));
    session.addTransaction(transaction(3000, "GET /logo.png HTTP/1.1\nHost: b.test:8080",
        null, "HTTP/1.1 200 OK\nContent-Type: image/png", new byte[] {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2}));
    return session;
  }

  /**
   * The request's first line must have three space-separated parts and a Host field; otherwise
   * indexing or split fails.
   */
  private static Transaction transaction(long start, String request, String requestBody, String response, byte[] responseBody) throws Exception {
    HttpFields requestHeader = HttpFields.parse(request);
    String[] line = requestHeader.getFirstLine().split(" ");
    String host = requestHeader.getField("Host");
    Transaction t = new Transaction();
    t.setMethod(line[0]);
    t.setProtocol("http");
    // "b.test:8080" gives host b.test and port 8080; "a.test" has no colon, so the port is -1.
    t.setHost(host.split(":")[0]);
    t.setPort(host.contains(":") ? Integer.parseInt(host.split(":")[1]) : -1);
    t.setFile(line[1]);
    t.setProtocolVersion(line[2]);
    t.setRequestHeader(requestHeader);
    // A null body stays null, which the GET requests rely on.
    t.setRequestBody(requestBody != null ? requestBody.getBytes(StandardCharsets.UTF_8) : null);
    t.setResponseHeader(HttpFields.parse(response));
    t.setResponseBody(responseBody);
    t.setStatus(ProxyEvent.STATUS_COMPLETE);
    t.setStartTime(new Date(start));
    t.setEndTime(new Date(start + 150));
    t.setProperty("note", "recorded");
    return t;
  }
}
