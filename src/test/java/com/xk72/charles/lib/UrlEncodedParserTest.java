/*
 * Tests url-encoded name/value pairs. They are read from a transaction's query in the charset of
 * its Content-Type, or built into a form body, and written back as text.
 */
package com.xk72.charles.lib;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class UrlEncodedParserTest {

  @Test
  void queryOfATransactionIsParsedAndWrittenBack() {
    Transaction transaction = new Transaction();
    // Pairs are split on ; as well as &. empty= has an empty value, while flag has no = at all, so
    // its value is null.
    transaction.setQuery("q=caf%E9+au+lait;empty=;flag");
    Fields headers = new Fields();
    headers.addField("Content-Type", "application/x-www-form-urlencoded; charset=ISO-8859-1");
    transaction.setRequestHeader(headers);
    UrlEncodedParser parser = UrlEncodedParser.fromTransaction(transaction);
    assertTrue(UrlEncodedParser.isUrlEncoded(headers));
    assertEquals(3, parser.getPairCount());
    assertEquals("caf\u00e9 au lait", parser.getValueByName("q"));
    assertNull(parser.getValueAt(2));
    // Writing the pairs back keeps the original escapes and ; separators, and flag gains a
    // trailing =.
    assertEquals("q=caf%E9+au+lait;empty=;flag=", parser.toString());
  }

  @Test
  void formBodyIsBuiltAndEditedRowsWriteNoEmptyPairs() {
    UrlEncodedBodyBuilder builder = new UrlEncodedBodyBuilder();
    // A space becomes +, and & and = are percent-escaped so they can't split a pair. The null
    // value of d is written as d=.
    builder.add("a b&c", "1=2");
    builder.add("d", null);
    String body = new String(builder.getBody(), StandardCharsets.US_ASCII);
    assertEquals("a+b%26c=1%3D2&d=", body);
    assertEquals("application/x-www-form-urlencoded; charset=UTF-8", builder.getContentType());
    UrlEncodedParser parser = new UrlEncodedParser(body, "UTF-8");
    assertEquals("1=2", parser.getValueByName("a b&c"));
    // Pairs with no name, one added in the middle and one at the end, are left out of toString, so
    // the text still equals the body.
    parser.getPairs().add(1, new NameValuePair());
    parser.getPairs().add(new NameValuePair());
    assertEquals(body, parser.toString());
  }
}
