/*
 * Runs each exporter over the three-transaction session from TestSessions and parses what it
 * writes. HAR output is read as JSON, the XML summary and session files with a DOM parser, CSV as
 * lines, and the trace as raw bytes. The checks cover bodies, escaping and quoting.
 */
package com.xk72.charles.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.model.Session;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

class ExporterTest {
  @TempDir
  File dir;

  /**
   * Writes under the exporter's default file name inside the per-test temporary folder.
   */
  private File export(Exporter exporter, Session session) throws Exception {
    File file = new File(dir, exporter.getDefaultFileName());
    exporter.export(session, file);
    return file;
  }

  @Test
  void harHasOneEntryPerTransactionWithHeadersAndBodies() throws Exception {
    JSONObject log = new JSONObject(Files.readString(export(new HarExporter(), TestSessions.session()).toPath())).getJSONObject("log");
    assertEquals("1.2", log.getString("version"));
    JSONArray entries = log.getJSONArray("entries");
    assertEquals(3, entries.length());
    JSONObject login = entries.getJSONObject(0);
    assertEquals("POST", login.getJSONObject("request").getString("method"));
    // The form body appears as text in postData.
    assertEquals("user=me&pass=x", login.getJSONObject("request").getJSONObject("postData").getString("text"));
    assertEquals("Found", login.getJSONObject("response").getString("statusText"));
    assertEquals("/home", login.getJSONObject("response").getString("redirectURL"));
    JSONObject items = entries.getJSONObject(1);
    // The query keeps its raw comma, and it splits into the two parameters id and q.
    assertEquals("http://a.test/api/v1/items?id=2&q=a,b", items.getJSONObject("request").getString("url"));
    assertEquals(2, items.getJSONObject("request").getJSONArray("queryString").length());
    // The body was gzipped in TestSessions, so this shows it is decoded before export.
    assertEquals("{\"ok\":true}", items.getJSONObject("response").getJSONObject("content").getString("text"));
    JSONObject logo = entries.getJSONObject(2).getJSONObject("response");
    // The PNG bytes are binary, so content is base64.
    assertEquals("base64", logo.getJSONObject("content").getString("encoding"));
    assertEquals("HTTP/1.1", logo.getString("httpVersion"));
    assertEquals("Content-Type", logo.getJSONArray("headers").getJSONObject(0).getString("name"));
  }

  @Test
  void xmlFilesParseAndTheSessionFileCarriesBodies() throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    Document summary = factory.newDocumentBuilder().parse(export(new XmlSummaryExporter(), TestSessions.session()));
    assertEquals(3, summary.getElementsByTagName("transaction").getLength());
    assertEquals("b.test", ((Element) summary.getElementsByTagName("transaction").item(2)).getAttribute("host"));
    // The summary holds no bodies at all.
    assertEquals(0, summary.getElementsByTagName("body").getLength());

    Document session = factory.newDocumentBuilder().parse(export(new XmlSessionExporter(), TestSessions.session()));
    assertEquals(3, session.getElementsByTagName("transaction").getLength());
    // In document order, index 0 is the login request body, 1 its response, 2 the JSON response
    // and 3 the PNG; the GET requests add no request body.
    Element html = (Element) session.getElementsByTagName("body").item(1);
    // The parser undoes the escaping of the ampersand and quotes that the file must hold.
    assertEquals("<p>moved & \"gone\"</p>", html.getTextContent());
    Element png = (Element) session.getElementsByTagName("body").item(3);
    assertEquals("base64", png.getAttribute("encoding"));
    // The 7 raw bytes of the PNG body in TestSessions.
    assertEquals(7, Base64.getDecoder().decode(png.getTextContent()).length);
  }

  @Test
  void csvHasARowPerTransactionAndQuotesCommas() throws Exception {
    List<String> rows = Files.readAllLines(export(new CsvExporter(), TestSessions.session()).toPath());
    // One header line plus one row for each of the three transactions.
    assertEquals(4, rows.size());
    assertTrue(rows.get(0).startsWith("URL,Status,"));
    // Fields holding commas, the URL and the query, are wrapped in double quotes.
    assertTrue(rows.get(2).startsWith("\"http://a.test/api/v1/items?id=2&q=a,b\",Complete,200,http,GET,a.test,,/api/v1/items,\"id=2&q=a,b\","));
  }

  @Test
  void traceHoldsEachRequestAndResponse() throws Exception {
    String trace = new String(Files.readAllBytes(export(new TraceExporter(), TestSessions.session()).toPath()), StandardCharsets.ISO_8859_1);
    // TestSessions gives headers with bare \n, but the trace is expected to use CRLF.
    assertTrue(trace.contains("POST /login HTTP/1.1\r\nHost: a.test\r\n"));
    assertTrue(trace.contains("user=me&pass=x"));
    assertTrue(trace.contains("HTTP/1.1 302 Found\r\nLocation: /home\r\n"));
    assertTrue(trace.contains("{\"ok\":true}"));
    assertTrue(trace.contains("GET /logo.png HTTP/1.1"));
    assertTrue(trace.contains("\u0089PNG"));
  }
}
