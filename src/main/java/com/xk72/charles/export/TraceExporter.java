/*
 * Writes a plain-text trace of a session, one block per transaction in the order the inherited
 * transactions helper gives. Each block is a URL line built from the transaction's string form,
 * then the request part and then the response part. The inherited body helper is called with true
 * for the request and false for the response.
 */
package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP trace: for each transaction its URL, then the request and the response as they travel,
 * header block and decoded body.
 */
public class TraceExporter extends Exporter {
  public TraceExporter() {
    super("trace");
  }

  @Override
  public void export(Session session, File file) throws IOException {
    try (OutputStream out = new BufferedOutputStream(new FileOutputStream(file))) {
      for (Transaction t : transactions(session)) {
        out.write(("URL: " + t + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        write(out, t.getRequestHeader(), body(t, true));
        write(out, t.getResponseHeader(), body(t, false));
      }
    }
  }

  private static void write(OutputStream out, Fields header, byte[] body) throws IOException {
    if (header != null) {
      header.write(out);
    }
    // A null or empty body writes no bytes here, so that part has only its header block and the
    // closing line end.
    if (body != null && body.length > 0) {
      out.write(body);
      out.write(Fields.LINE_END);
    }
    // Each part ends with one more line end. This blank line separates the request from the
    // response, and each transaction from the next.
    out.write(Fields.LINE_END);
  }
}
