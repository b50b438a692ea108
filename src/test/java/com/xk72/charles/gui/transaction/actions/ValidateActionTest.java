/*
 * Records three HTML responses, one with misnested tags, one valid and one with no body, and sends
 * the session's first node to a stub validator run from a Python script. Only the two responses
 * with bodies come back as results, in recording order. Each result is tied to its source
 * transaction and carries its validity and messages.
 */
package com.xk72.charles.gui.transaction.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.StubServer;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.validator.ValidatorTransaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValidateActionTest {
  /**
   * A null html leaves the response body null, and such a transaction produces no result.
   */
  private static void record(Session session, String file, String html) throws Exception {
    Transaction transaction = new Transaction();
    transaction.setProtocol("http");
    transaction.setHost("www.example.com");
    transaction.setFile(file);
    transaction.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: text/html; charset=utf-8"));
    transaction.setResponseBody(html == null ? null : html.getBytes(StandardCharsets.UTF_8));
    session.addTransaction(transaction);
  }

  @Test
  void eachResponseIsValidatedByTheStubValidator() throws Exception {
    Session session = new Session();
    record(session, "/bad.html", "<!DOCTYPE html>\n<html><body>\n<p><b><i>x</b></i></p>\n</body></html>");
    record(session, "/good.html", "<!DOCTYPE html><html><head><title>t</title></head><body><p>a<br><ul><li>b<li>c</ul></body></html>");
    record(session, "/empty.html", null);
    try (StubServer server = new StubServer("validator_server.py")) {
      List<ValidatorTransaction> results = new ValidateAction(session.getChildren().get(0)).validate(server.url);

      // Two results for three transactions, because the bodiless one produced none.
      assertEquals(2, results.size());
      ValidatorTransaction bad = results.get(0);
      assertFalse(bad.isValid());
      // The first message carries the line number and the stub's error for the crossed b and i
      // tags; the full message list is shown if the check fails.
      assertTrue(bad.getMessages().get(0).startsWith("Line 3: error: End tag \"b\" seen, but element \"i\""), bad.getMessages().toString());
      assertTrue(results.get(1).isValid() && results.get(1).getMessages().isEmpty());
      assertEquals("/good.html", results.get(1).getSource().getFile());
    }
  }
}
