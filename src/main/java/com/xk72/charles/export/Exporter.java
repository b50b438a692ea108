package com.xk72.charles.export;

import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionList;
import com.xk72.charles.model.TransactionStartComparator;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Writes a session to a file in one format. The exporters have no-argument constructors, so they
 * can be made from their class (AutoSaveTool's ExporterEntry).
 */
public abstract class Exporter {
  private final String extension;

  protected Exporter(String extension) {
    this.extension = extension;
  }

  public abstract void export(Session session, File file) throws IOException;

  /**
   * A name that tells when the file was written, e.g. "session_20240131-101500.har".
   */
  public String getDefaultFileName() {
    // Uses the local time zone with a 24-hour clock. Two exports in the same second get the same
    // name.
    return "session_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "." + extension;
  }

  /**
   * The session's transactions in the order they began.
   */
  static List<Transaction> transactions(Session session) {
    TransactionList list = new TransactionList();
    list.addNodes(new ModelNode[] {session});
    // Sorted in a copy, so the TransactionList's own list is never reordered.
    List<Transaction> transactions = new ArrayList<>(list.getTransactions());
    transactions.sort(new TransactionStartComparator());
    return transactions;
  }

  /**
   * The header's fields as name and value pairs, in order, without the HTTP first line.
   */
  static List<String[]> fields(Fields header) {
    List<String[]> fields = new ArrayList<>();
    if (header != null) {
      // Lines are split on CRLF only.
      String[] lines = header.toString().split("\r\n");
      // HttpFields begin with the request or status line, so index 0 is skipped. Other Fields have
      // no such line.
      for (int i = header instanceof HttpFields ? 1 : 0; i < lines.length; i++) {
        // Split at the first colon, so "Host: a:8080" gives "Host" and "a:8080". Lines without a
        // colon are dropped. The value is trimmed but the name is not.
        int colon = lines[i].indexOf(':');
        if (colon != -1) {
          fields.add(new String[] {lines[i].substring(0, colon), lines[i].substring(colon + 1).trim()});
        }
      }
    }
    return fields;
  }

  /**
   * The body without its Content-Encoding, or as received when it cannot be decoded.
   */
  static byte[] body(Transaction transaction, boolean request) {
    // When decoding fails, the bytes come back exactly as received.
    try {
      return request ? transaction.getDecodedRequestBody() : transaction.getDecodedResponseBody();
    } catch (IOException e) {
      return request ? transaction.getRequestBody() : transaction.getResponseBody();
    }
  }
}
