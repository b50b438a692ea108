/*
 * Builds a session with one text/plain response and runs HitSearcher over it with changing
 * options. It then checks that a header hit makes HeadersTreeViewer select a row.
 */
package com.xk72.charles.gui.find;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.xk72.charles.gui.transaction.viewers.gen.HeadersTreeViewer;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpFields;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The find dialog's options pick where the searcher looks and how the text matches. */
class HitSearcherTest {

  @Test
  void findsTheTextOnlyWhereAndHowAsked() throws Exception {
    Session session = new Session();
    Transaction t = new Transaction();
    t.setProtocol("http");
    t.setHost("find.example");
    t.setFile("/page");
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\nContent-Type: text/plain"));
    t.setResponseBody("a Needle, a needle".getBytes(StandardCharsets.UTF_8));
    session.addTransaction(t);
    SearchOptions options = new SearchOptions();
    options.setText("needle");
    options.setWhere(8);
    List<SearchHit> hits = new HitSearcher(options, session).findHits();
    // Case is ignored by default, so both Needle at offset 2 and needle at offset 12 count, and
    // the first hit is labelled Response Body.
    assertEquals(2, hits.size());
    assertEquals("Response Body", hits.get(0).toString());
    assertEquals(2, hits.get(0).getStart());
    options.setCaseSensitive(true);
    assertEquals(1, new HitSearcher(options, session).findHits().size());
    // With where set to 1 | 2 | 4 instead of 8, the test expects no hit for the body text.
    options.setWhere(1 | 2 | 4);
    assertEquals(0, new HitSearcher(options, session).findHits().size());
    // a header hit selects its header's row
    options.setText("text/plain");
    HeadersTreeViewer viewer = new HeadersTreeViewer();
    JTable table = (JTable) viewer.parse(t, 2).getView();
    // The first hit for text/plain under these options goes to the viewer, which must select table
    // row 1. The check runs on the event thread, after any selection change already queued there.
    viewer.find(new HitSearcher(options, session).findHits().get(0));
    SwingUtilities.invokeAndWait(() -> assertEquals(1, table.getSelectedRow()));
  }
}
