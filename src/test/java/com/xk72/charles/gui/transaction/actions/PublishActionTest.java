/*
 * Publishes two recorded GET transactions to a stub gist server, run from a Python script, and
 * reads the resulting gist back over HTTP. The config points at the stub as an enterprise host and
 * supplies a token. publish returns the gist's address. The stored gist shows one file per
 * transaction, the second body left out for size, a private flag, and an owner taken from the
 * token.
 */
package com.xk72.charles.gui.transaction.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.StubServer;
import com.xk72.charles.config.GistIntegrationConfiguration;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class PublishActionTest {
  /**
   * Builds a transaction with request and response headers and a text body and adds it to the
   * session; the order of these calls sets the running numbers in the file names.
   */
  private static Transaction transaction(Session session, String file, String body) throws Exception {
    Transaction transaction = new Transaction();
    transaction.setMethod("GET");
    transaction.setProtocol("http");
    transaction.setHost("www.example.com");
    transaction.setFile(file);
    transaction.setRequestHeader(HttpFields.parse("GET " + file + " HTTP/1.1\nHost: www.example.com"));
    transaction.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: text/plain"));
    transaction.setResponseBody(body.getBytes(StandardCharsets.UTF_8));
    session.addTransaction(transaction);
    return transaction;
  }

  @Test
  void publishingTwoTransactionsCreatesOneGistHoldingBoth() throws Exception {
    try (StubServer server = new StubServer("gist_server.py")) {
      Session session = new Session();
      transaction(session, "/a.txt", "first body");
      // Exactly 2 * 1024 * 1024 = 2097152 bytes, large enough that the published file replaces the
      // whole body with a note giving that byte count.
      transaction(session, "/b.txt", "x".repeat(2 * 1024 * 1024));
      GistIntegrationConfiguration config = new GistIntegrationConfiguration();
      config.setEnterpriseGitHub(true);
      config.setEnterpriseURL(server.url + "/");
      config.setAuthToken("secret-token");

      URI address = new PublishAction(session.getChildren().toArray(new ModelNode[0])).publish(config);

      assertEquals(server.url + "/1", address.toString());
      JSONObject gist;
      try (InputStream in = new URL(server.url + "/gists/1").openStream()) {
        gist = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      }
      JSONObject files = gist.getJSONObject("files");
      assertEquals(2, files.length());
      // Each file name joins a running number, the method, and the URL with its scheme separator
      // and slashes each turned into one underscore, plus a .txt suffix.
      String first = files.getJSONObject("1 GET http_www.example.com_a.txt.txt").getString("content");
      // The content is the request header block, blank lines, then the response with its body at
      // the end; header lines end in CRLF.
      assertTrue(first.startsWith("GET /a.txt HTTP/1.1\r\nHost: www.example.com\r\n\r\n\r\n\r\nHTTP/1.1 200 OK") && first.endsWith("first body"), first);
      assertTrue(files.getJSONObject("2 GET http_www.example.com_b.txt.txt").getString("content").endsWith("[2097152 bytes left out: larger than the publish limit]"));
      assertEquals(false, gist.getBoolean("public"));
      // The stub's owner login is the first eight characters of the configured token, which shows
      // that the token reached it.
      assertEquals("secret-t", gist.getJSONObject("owner").getString("login"));
    }
  }
}
