/*
 * Writes a session as CSV in UTF-8 with CRLF line ends: a row of column names, then one row per
 * transaction in the order they began. A -1 response code or port and a missing time become empty
 * cells, and checkError turns the PrintWriter's silent write failures into an IOException.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One row per transaction after a row of column names (RFC 4180 quoting).
 */
public class CsvExporter extends Exporter {
  private static final String[] COLUMNS = {"URL", "Status", "Response Code", "Protocol", "Method", "Host", "Port", "Path", "Query",
      "Start", "End", "Duration (ms)", "Request Size", "Response Size", "Request Content-Type", "Response Content-Type"};

  public CsvExporter() {
    super("csv");
  }

  @Override
  public void export(Session session, File file) throws IOException {
    // The Z pattern letter writes the zone as an offset without a colon, such as +0100.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
      row(out, COLUMNS);
      for (Transaction t : transactions(session)) {
        Date start = t.getStartTime();
        Date end = t.getEndTime();
        int code = t.getResponseStatus();
        // The URL cell is t's toString; Duration is end minus start in ms, so start 1000 and end
        // 1250 give 250, and it is empty when either time is null.
        row(out, new Object[] {t, Transaction.getStatusName(t.getStatus()), code != -1 ? code : null, t.getProtocol(), t.getMethod(), t.getHost(),
            t.getPort() != -1 ? t.getPort() : null, t.getPath(), t.getQuery(), start != null ? format.format(start) : null,
            end != null ? format.format(end) : null, start != null && end != null ? end.getTime() - start.getTime() : null,
            t.getTotalRequestSize(), t.getTotalResponseSize(), ContentHeaders.getContentType(t.getRequestHeader()),
            ContentHeaders.getContentType(t.getResponseHeader())});
      }
      // PrintWriter reports no IOException itself, so checkError, which also flushes, is the only
      // way a failed write is noticed; it runs before the writer closes.
      if (out.checkError()) {
        throw new IOException("Failed to write " + file);
      }
    }
  }

  private static void row(PrintWriter out, Object[] values) {
    for (int i = 0; i < values.length; i++) {
      String value = values[i] != null ? values[i].toString() : "";
      // A cell is quoted only when it holds a comma, quote, CR or LF, with inner quotes doubled:
      // He said "hi" becomes "He said ""hi""".
      if (value.indexOf(',') != -1 || value.indexOf('"') != -1 || value.indexOf('\n') != -1 || value.indexOf('\r') != -1) {
        value = '"' + value.replace("\"", "\"\"") + '"';
      }
      out.print(i > 0 ? "," + value : value);
    }
    out.print("\r\n");
  }
}
