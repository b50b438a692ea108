/*
 * Builds an HTTP Archive log as an org.json tree and writes it indented in UTF-8. Each
 * transaction, in the order they began, becomes one entry whose request and response take their
 * version, headers and header size from message(). Bodies are decoded where possible; a response
 * body stays text when XmlSessionExporter.isText accepts its type and becomes base64 otherwise.
 * The whole duration is put under wait, with send and receive left at 0.
 */
package com.xk72.charles.export;

import com.xk72.charles.lib.ContentHeaders;
import com.xk72.charles.lib.NameValuePair;
import com.xk72.charles.lib.UrlEncodedParser;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http.HttpFields;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An HTTP Archive (HAR 1.2): one entry per transaction. A time not known is 0.
 */
public class HarExporter extends Exporter {
  public HarExporter() {
    super("har");
  }

  @Override
  public void export(Session session, File file) throws IOException {
    JSONArray entries = new JSONArray();
    for (Transaction t : transactions(session)) {
      // A missing start becomes the epoch so startedDateTime is still a valid date.
      Date start = t.getStartTime() != null ? t.getStartTime() : new Date(0);
      // Clamped at 0 so an end before the start never yields a negative time; start 1000 and end
      // 1250 give 250 ms.
      long time = t.getEndTime() != null ? Math.max(0, t.getEndTime().getTime() - start.getTime()) : 0;
      // The XXX pattern writes the offset with a colon, like +01:00; a new formatter is made for
      // each entry.
      entries.put(new JSONObject().put("startedDateTime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX").format(start))
          .put("time", time).put("request", request(t)).put("response", response(t)).put("cache", new JSONObject())
          .put("timings", new JSONObject().put("send", 0).put("wait", time).put("receive", 0)));
    }
    JSONObject log = new JSONObject().put("version", "1.2").put("creator", new JSONObject().put("name", "proxy").put("version", "1.0"))
        .put("entries", entries);
    try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
      // toString(2) indents each nesting level by two spaces.
      out.write(new JSONObject().put("log", log).toString(2));
    }
  }

  private static JSONObject request(Transaction t) {
    JSONArray query = new JSONArray();
    if (t.getQuery() != null) {
      // Pairs are decoded as UTF-8; a null query leaves queryString as an empty array rather than
      // omitting it.
      for (NameValuePair pair : new UrlEncodedParser(t.getQuery(), "UTF-8").getPairs()) {
        query.put(new JSONObject().put("name", pair.getName()).put("value", pair.getValue()));
      }
    }
    // bodySize comes from getRequestSize, not from the length of the decoded body below.
    JSONObject request = message(t.getRequestHeader()).put("method", t.getMethod()).put("url", t.toString())
        .put("queryString", query).put("bodySize", t.getRequestSize());
    byte[] body = body(t, true);
    // postData is omitted for a null or empty body, and its text is the decoded body as a string
    // whatever its type.
    if (body != null && body.length > 0) {
      String type = ContentHeaders.getContentType(t.getRequestHeader());
      request.put("postData", new JSONObject().put("mimeType", type != null ? type : "").put("text", t.getDecodedRequestBodyAsString()));
    }
    return request;
  }

  private static JSONObject response(Transaction t) {
    Fields header = t.getResponseHeader();
    String status = header instanceof HttpFields ? ((HttpFields) header).getResponseStatusString() : null;
    String type = ContentHeaders.getContentType(header);
    byte[] body = body(t, false);
    // size counts the bytes from body(), decoded or raw when decoding failed, while bodySize below
    // comes from getResponseSize.
    JSONObject content = new JSONObject().put("size", body != null ? body.length : 0).put("mimeType", type != null ? type : "");
    if (body != null && body.length > 0) {
      if (XmlSessionExporter.isText(type)) {
        content.put("text", t.getDecodedResponseBodyAsString());
      } else {
        // Binary bytes go in as base64, and the encoding field tells readers to decode them.
        content.put("text", Base64.getEncoder().encodeToString(body)).put("encoding", "base64");
      }
    }
    String location = header != null ? header.getField("Location") : null;
    return message(header)
        .put("status", Math.max(t.getResponseStatus(), 0)).put("statusText", status != null && status.indexOf(' ') != -1 ? status.substring(status.indexOf(' ') + 1) : "")
        .put("content", content).put("redirectURL", location != null ? location : "").put("bodySize", t.getResponseSize());
  }

  /**
   * The parts a request and a response share: version, cookies, headers and the header size.
   */
  private static JSONObject message(Fields header) {
    String version = "";
    // The version is the last token of the first line that starts with HTTP/, which finds it both
    // at the end of a request line and at the start of a status line; otherwise it stays empty.
    if (header instanceof HttpFields && ((HttpFields) header).getFirstLine() != null) {
      for (String token : ((HttpFields) header).getFirstLine().split(" ")) {
        version = token.startsWith("HTTP/") ? token : version;
      }
    }
    JSONArray headers = new JSONArray();
    for (String[] field : fields(header)) {
      headers.put(new JSONObject().put("name", field[0]).put("value", field[1]));
    }
    // cookies is always an empty array; headersSize is the header text's length in chars, or -1
    // when there is no header.
    return new JSONObject().put("httpVersion", version).put("cookies", new JSONArray()).put("headers", headers)
        .put("headersSize", header != null ? header.toString().length() : -1);
  }
}
