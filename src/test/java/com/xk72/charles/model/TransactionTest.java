/*
 * Checks that a Transaction inflates a gzip response body and reads it in the charset named by its
 * Content-Type, while its response size stays the length of the encoded bytes. It also checks that
 * an EditableTransaction works on a copy: header and query edits leave the source's header and
 * file untouched, the copy has no parent, and removing it leaves the parent with one child.
 */
package com.xk72.charles.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.xk72.proxy.http.HttpFields;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class TransactionTest
{
  @Test
  void decodesAGzipResponseBodyInItsCharset() throws Exception
  {
    // The text is encoded as ISO-8859-1, where é is one byte, so the decoded string only matches
    // if the declared charset is used.
    ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
    try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
      out.write("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
    }
    Transaction transaction = new Transaction();
    transaction.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Encoding: gzip\nContent-Type: text/plain; charset=ISO-8859-1"));
    transaction.setResponseBody(gzipped.toByteArray());

    assertEquals(200, transaction.getResponseStatus());
    assertEquals("caf\u00e9", transaction.getDecodedResponseBodyAsString());
    // The size counts the bytes as set, still gzipped, not the inflated length.
    assertEquals(gzipped.size(), transaction.getResponseSize());

    // a body set as decoded (an edit) is taken as it is
    transaction.setResponseBody("plain".getBytes(StandardCharsets.ISO_8859_1));
    // With the decoded flag set, the gzip Content-Encoding still in the header is not applied to
    // these plain bytes.
    transaction.setResponseBodyDecoded(true);
    assertArrayEquals("plain".getBytes(StandardCharsets.ISO_8859_1), transaction.getDecodedResponseBody());
  }

  @Test
  void anEditedCopyLeavesItsSourceAlone() throws Exception
  {
    Session session = new Session();
    Transaction source = new Transaction();
    source.setProtocol("http");
    source.setHost("example.com");
    source.setFile("/a?b=1");
    source.setRequestHeader(HttpFields.parse("GET /a?b=1 HTTP/1.1\nHost: example.com"));
    session.addTransaction(source);

    EditableTransaction editable = new EditableTransaction(source);
    source.getParent().addChild(editable);
    // The edit goes through the copy's own header, which the assertions below expect to be
    // separate from the source's.
    editable.getTransaction().getRequestHeader().setField("Host", "other.example.com");
    editable.getTransaction().setQuery(null);

    assertEquals("example.com", source.getRequestHeader().getField("Host"));
    assertEquals("/a?b=1", source.getFile());
    // Even after being added under the source's parent, the inner transaction of the copy reports
    // no parent.
    assertNull(editable.getTransaction().getParent());
    editable.remove();
    assertEquals(1, source.getParent().getChildren().size());
  }
}
