package com.xk72.charles.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.StubServer;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.jupiter.api.Test;

class ValidatorTransactionTest {
  private static ValidatorTransaction validate(String url, String html) throws Exception {
    Transaction transaction = new Transaction();
    transaction.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: text/html; charset=utf-8"));
    transaction.setResponseBody(html.getBytes(StandardCharsets.UTF_8));
    ValidatorTransaction validated = new ValidatorTransaction(transaction);
    validated.validate(url);
    return validated;
  }

  @Test
  void theStubValidatorListsAMisnestedTagAndPassesValidMarkup() throws Exception {
    try (StubServer server = new StubServer("validator_server.py")) {
      ValidatorTransaction bad = validate(server.url, "<!DOCTYPE html>\n<html><body>\n<p><b><i>x</b></i></p>\n</body></html>");
      assertFalse(bad.isValid());
      assertTrue(bad.getMessages().get(0).startsWith("Line 3: error: End tag \"b\" seen, but element \"i\""), bad.getMessages().toString());

      ValidatorTransaction good = validate(server.url, "<!DOCTYPE html><html><head><title>t</title></head><body><p>a<br><ul><li>b<li>c</ul></body></html>");
      assertTrue(good.isValidated() && good.isValid());
      assertTrue(good.getMessages().isEmpty());
    }
  }

  @Test
  void aDurationRunsFromStartToEndOrToNow() {
    Transaction transaction = new Transaction();
    assertEquals(null, TransactionTimings.getDuration(transaction, new Date()));
    transaction.setStartTime(new Date(1000));
    assertEquals(null, TransactionTimings.getDuration(transaction, null));
    assertEquals(500L, TransactionTimings.getDuration(transaction, new Date(1500)));
    transaction.setEndTime(new Date(1250));
    assertEquals(250L, TransactionTimings.getDuration(transaction, new Date(1500)));
  }
}
