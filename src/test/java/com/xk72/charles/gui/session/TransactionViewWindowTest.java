/*
 * Opens a transaction in a session frame's viewer and checks its tabs. The first test waits,
 * selects the Response tab and expects the body tabs to pick JSON for a JSON response. The second
 * flips the combine settings while a transaction is shown, expects the tabs to change at once and
 * expects a find result to land on the combined tab.
 */
package com.xk72.charles.gui.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.Components;
import com.xk72.charles.gui.find.SearchHit;
import com.xk72.charles.gui.transaction.frames.TransactionViewFrame;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpFields;

import java.awt.GraphicsEnvironment;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class TransactionViewWindowTest {

  @Test
  void selectedTransactionShownWithItsTabsAfterTheNotice() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    CharlesContext ctx = CharlesContext.testInstance();
    CharlesFrame[] main = new CharlesFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      main[0] = new CharlesFrame(ctx);
      main[0].start();
    });
    SessionFrame frame = (SessionFrame) main[0].getSelectedFrame();
    Transaction t = new Transaction();
    t.setMethod("GET");
    t.setProtocol("http");
    t.setHost("api.example.test");
    t.setPort(-1);
    t.setPath("/items");
    t.setRequestHeader(HttpFields.parse("GET /items HTTP/1.1\r\nHost: api.example.test\r\n\r\n"));
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\n\r\n"));
    t.setResponseBody("{\"a\":[1,2]}".getBytes(StandardCharsets.UTF_8));
    t.setStatus(ProxyEvent.STATUS_COMPLETE);
    // Shown on the event thread; the tab titles are read straight afterwards, without waiting.
    SwingUtilities.invokeAndWait(() -> frame.viewModelNode(t));
    TransactionViewFrame view = (TransactionViewFrame) frame.getCurrentViewPanel();
    JTabbedPane tabs = view.tabbedPane;
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      titles.add(tabs.getTitleAt(i));
    }
    assertEquals(List.of("Overview", "Request", "Response", "Summary", "Chart", "Notes"), titles);
    // Waits six and a half seconds before switching tabs, as the test name expects the tabs to be
    // used after the notice.
    Thread.sleep(6500);
    SwingUtilities.invokeAndWait(() -> tabs.setSelectedIndex(2));
    // Sleeps, then flushes the event queue, so the Response tab's content is built before it is
    // inspected.
    Thread.sleep(500);
    SwingUtilities.invokeAndWait(() -> { });
    // The Response tab's first child is a split pane whose bottom half holds the body viewers.
    JSplitPane split = (JSplitPane) ((javax.swing.JComponent) tabs.getComponentAt(2)).getComponent(0);
    JTabbedPane body = (JTabbedPane) split.getBottomComponent();
    // For application/json, JSON is expected to be the selected body viewer.
    assertEquals("JSON", body.getTitleAt(body.getSelectedIndex()));
    SwingUtilities.invokeAndWait(() -> main[0].dispose());
  }

  @Test
  void combiningRequestAndResponseOrHeadersAndBodyLaysOutTheTransactionOnViewAtOnceWhereFindResultsReachIt() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    CharlesContext ctx = CharlesContext.testInstance();
    UserInterfaceConfiguration ui = ctx.getConfiguration().getUserInterfaceConfiguration();
    Transaction t = new Transaction();
    t.setResponseHeader(HttpFields.parse("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\n"));
    t.setResponseBody("found".getBytes(StandardCharsets.UTF_8));
    // Everything runs in one event-thread task, so the assertions show the view being rebuilt
    // synchronously when a setting changes.
    SwingUtilities.invokeAndWait(() -> {
      CharlesFrame main = new CharlesFrame(ctx);
      main.newSessionAction.actionPerformed(null);
      SessionFrame frame = (SessionFrame) main.getSelectedFrame();
      frame.viewModelNode(t);
      ui.setCombineRequestAndResponse(true);
      try {
        TransactionViewFrame view = (TransactionViewFrame) frame.getCurrentViewPanel();
        assertSame(t, view.getCurrentView());
        JTabbedPane tabs = view.tabbedPane;
        assertEquals("Request & Response", tabs.getTitleAt(1));
        assertEquals("Summary", tabs.getTitleAt(2));
        // Offsets 0 to 5 cover the five letters of found, the whole response body; the hit must
        // select the combined tab at index 1.
        view.showFindResult(new SearchHit(t, 8, 0, 5));
        assertEquals(1, tabs.getSelectedIndex());
        ui.setCombineHeadersAndBody(true);
        // With headers and body combined, the tabbed pane holding Body starts with Headers;
        // uncombined, it has no Headers tab.
        assertEquals(0, Components.find(tabs.getSelectedComponent(), JTabbedPane.class, p -> p.indexOfTab("Body") >= 0).indexOfTab("Headers"));
        ui.setCombineHeadersAndBody(false);
        assertEquals(-1, Components.find(tabs.getSelectedComponent(), JTabbedPane.class, p -> p.indexOfTab("Body") >= 0).indexOfTab("Headers"));
      } finally {
        ui.setCombineHeadersAndBody(false);
        ui.setCombineRequestAndResponse(false);
        main.dispose();
      }
    });
  }
}
