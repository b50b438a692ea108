/*
 * Runs a full proxy context with its main window to drive the Breakpoints tool end to end against
 * a local origin: a request is held, its header edited and sent on, then its response is held, its
 * body replaced and returned; a second request is aborted; with the tool off a request passes
 * untouched. The GETs run on other threads, and held polls the tool's window tree on the event
 * thread for an incomplete session, which is how the test waits for the proxy to stop at a
 * breakpoint. A second test uses only the tree controller, checking that a new breakpoint keeps
 * the current selection and is made visible.
 */
package com.xk72.charles.tools.breakpoints;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyControl;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.model.Transaction;
import com.xk72.net.Location;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Exchanges held by the running proxy in the Breakpoints window, completed by their sessions. */
class BreakpointsTest {

  @TempDir
  static Path dir;
  /**
   * Static so the static held helper can reach the tool's window.
   */
  static BreakpointsTool tool;

  @Test
  void heldExchangeSentOnAsEditedOrAborted() throws Exception {
    // The main frame needs a display, so the test is skipped when headless.
    assumeFalse(GraphicsEnvironment.isHeadless());
    HttpServer origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    origin.createContext("/", exchange -> {
      // Echoes X-Test, so the body shows whether an edit to the held request reached the origin.
      byte[] body = ("got " + exchange.getRequestHeaders().getFirst("X-Test")).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    origin.start();
    CharlesConfiguration saved = new CharlesConfiguration();
    saved.getProxyConfiguration().setHttpPort(0);
    File file = dir.resolve("proxy.config").toFile();
    ProxyControl.saveConfiguration(saved, file);
    // Set before construction so init reads this file.
    System.setProperty("charles.config", file.getPath());
    CharlesContext ctx = new CharlesContext();
    ctx.init();
    ctx.start();
    // A one-element array lets the lambda run on the event thread hand the frame back.
    CharlesFrame[] main = new CharlesFrame[1];
    SwingUtilities.invokeAndWait(() -> main[0] = new CharlesFrame(ctx));
    Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort()));
    String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/held";

    tool = ctx.getTool(BreakpointsTool.class);
    BreakpointsTool.BreakpointsConfiguration.Breakpoint breakpoint = new BreakpointsTool.BreakpointsConfiguration.Breakpoint();
    // Matches only /held on the origin's host and port.
    breakpoint.setLocation(new Location(null, "127.0.0.1", String.valueOf(origin.getAddress().getPort()), "/held", null));
    ((BreakpointsTool.BreakpointsConfiguration) tool.getConfiguration()).getBreakpoints().add(breakpoint);
    tool.activate(true);

    // The GET blocks while its exchange is held, so it runs on another thread while this one
    // completes the breakpoint.
    CompletableFuture<String> edited = CompletableFuture.supplyAsync(() -> get(proxy, url));
    BreakpointSession request = held();
    // Type 1 is the held request and type 2, below, the held response of the same exchange.
    assertEquals(1, request.getType());
    request.getTransaction().getRequestHeader().setField("X-Test", "changed");
    request.execute();
    BreakpointSession response = held();
    assertEquals(2, response.getType());
    // The origin saw the edited header.
    assertEquals("got changed", new String(response.getTransaction().getResponseBody(), StandardCharsets.UTF_8));
    response.getTransaction().setResponseBody("edited".getBytes(StandardCharsets.UTF_8));
    response.execute();
    // The client gets the edited body in place of the origin's.
    assertEquals("200 edited", edited.get());

    CompletableFuture<String> aborted = CompletableFuture.supplyAsync(() -> get(proxy, url));
    held().abort();
    // An aborted exchange reaches the client as 502; get reads the error stream, so the status is
    // the first three characters.
    assertEquals(502, Integer.parseInt(aborted.get().substring(0, 3)));

    tool.activate(false);
    // With the tool off nothing is held and the origin sees the unedited header.
    assertEquals("200 got original", get(proxy, url));
    SwingUtilities.invokeAndWait(() -> main[0].dispose());
    ctx.getProxyManager().stop();
    origin.stop(0);
  }

  @Test
  void anotherHeldExchangeLeavesTheSelectionAlone() {
    BreakpointsTreeController builder = new BreakpointsTreeController();
    JTree tree = new JTree(builder.getTreeModel());
    // With the root hidden, each breakpoint is a top-level row.
    tree.setRootVisible(false);
    BreakpointSession first = new BreakpointSession(new Transaction(), 1);
    builder.addBreakpoint(first);
    tree.setSelectionPath(builder.getPathOf(first));
    BreakpointSession second = new BreakpointSession(new Transaction(), 2);
    builder.addBreakpoint(second);
    // Adding a second breakpoint leaves the selection on the first.
    assertEquals(builder.getPathOf(first), tree.getSelectionPath());
    assertTrue(tree.isVisible(builder.getPathOf(second)));
  }

  /** The status and body of a GET through the proxy, with X-Test: original. */
  private static String get(Proxy proxy, String url) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
      connection.setRequestProperty("X-Test", "original");
      // Bounds the wait at ten seconds if an exchange stays held; the timeout then surfaces
      // wrapped.
      connection.setReadTimeout(10000);
      // getInputStream throws for status 400 and above, so the error stream is read instead.
      InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
      return connection.getResponseCode() + " " + new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (Exception e) {
      // Unchecked so the method can be a supplyAsync supplier; the future's get then throws
      // ExecutionException.
      throw new IllegalStateException(e);
    }
  }

  /** Waits for an exchange not yet completed in the Breakpoints window. */
  private static BreakpointSession held() throws Exception {
    BreakpointSession[] found = new BreakpointSession[1];
    // Up to 100 polls of 100 ms, about ten seconds; null is returned if nothing is held by then.
    for (int i = 0; i < 100 && found[0] == null; i++) {
      Thread.sleep(100);
      // The tree model is read on the event thread, where Swing updates it.
      SwingUtilities.invokeAndWait(() -> {
        // The model is null while the tool has no window, so the loop is skipped and polling goes
        // on.
        TreeModel model = tool.breakpointsFrame != null ? tool.breakpointsFrame.builder.getTreeModel() : null;
        for (int n = 0; model != null && n < model.getChildCount(model.getRoot()); n++) {
          BreakpointSession session = (BreakpointSession) ((DefaultMutableTreeNode) model.getChild(model.getRoot(), n)).getUserObject();
          // Completed sessions stay in the tree and are skipped; the last incomplete one in tree
          // order is kept.
          found[0] = session.isComplete() ? found[0] : session;
        }
      });
    }
    return found[0];
  }
}
