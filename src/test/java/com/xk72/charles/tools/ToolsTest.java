/*
 * Starts one proxy context for the whole class, with two local HTTP servers, A and B, as origins,
 * and sends every request to them through that proxy with HttpURLConnection. The configuration is
 * saved to a temporary file and named by the charles.config system property before the context is
 * built, so init loads it; that file starts the Client Process tool enabled. Because the context,
 * its tools and the servers are shared by all tests, each test sets a tool back off after checking
 * it. Every request carries Cookie c=1 and If-None-Match, and every origin echoes them in its
 * body, so header tools show their effect in both directions.
 */
package com.xk72.charles.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.ProxyControl;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionEvents;
import com.xk72.charles.model.TransactionList;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.context.DefaultProxyConnectionContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each tool turned on and off acting on requests through the running proxy, to local servers. */
class ToolsTest {

  /**
   * JUnit creates this folder before start runs; it holds the config files, the mapped file,
   * mirror output and autosave output.
   */
  @TempDir
  static Path dir;
  static CharlesContext ctx;
  static HttpServer a;
  static HttpServer b;
  static Proxy proxy;

  @BeforeAll
  static void start() throws Exception {
    // Each server binds a loopback port chosen by the system; tests read the port back from
    // getAddress.
    a = server("A");
    b = server("B");
    CharlesConfiguration saved = new CharlesConfiguration();
    // Port zero lets the proxy bind a free port; the real one is read from the proxy manager after
    // start.
    saved.getProxyConfiguration().setHttpPort(0);
    SelectedHostsToolConfiguration clientProcess = new SelectedHostsToolConfiguration();
    clientProcess.setToolEnabled(true);
    saved.getToolConfiguration().setConfig("Client Process", clientProcess);
    File file = dir.resolve("proxy.config").toFile();
    ProxyControl.saveConfiguration(saved, file);
    // Set before the context is constructed, so init reads this file.
    System.setProperty("charles.config", file.getPath());
    ctx = new CharlesContext();
    ctx.init();
    ctx.start();
    // Every request in the class goes through this HTTP proxy on the loopback address.
    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort()));
  }

  @AfterAll
  static void stop() {
    ctx.getProxyManager().stop();
    // A zero delay stops the servers at once instead of waiting for open exchanges to finish.
    a.stop(0);
    b.stop(0);
  }

  /** Answers its name, the Cookie and If-None-Match it got, with caching headers and a cookie for its host and the path /x. */
  private static HttpServer server(String name) throws IOException {
    // A backlog of zero means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", (HttpExchange exchange) -> {
      // The body reads, for example, A c=1 "e"; getFirst returns null for a header the proxy
      // removed, so that header shows as null.
      byte[] body = (name + " " + exchange.getRequestHeaders().getFirst("Cookie") + " " + exchange.getRequestHeaders().getFirst("If-None-Match")).getBytes(StandardCharsets.UTF_8);
      // The cookie is scoped to path /x, which lets the mapping test see how a remapped path
      // changes the cookie path.
      exchange.getResponseHeaders().set("Set-Cookie", "s=1; Path=/x; Domain=127.0.0.1");
      exchange.getResponseHeaders().set("ETag", "\"e\"");
      exchange.getResponseHeaders().set("Cache-Control", "max-age=600");
      // The length is known, so the answer is sent with Content-Length rather than chunked.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  /**
   * The URL names the origin directly; the proxy is chosen in get, not by the URL.
   */
  private static String url(HttpServer server, String path) {
    return "http://127.0.0.1:" + server.getAddress().getPort() + path;
  }

  private static HttpURLConnection get(String url) throws IOException {
    // Nothing is sent until the response is read; with an HTTP Proxy the request line carries the
    // absolute URL.
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
    // Fixed request headers, so each tool's effect on them appears in the echoed body.
    connection.setRequestProperty("Cookie", "c=1");
    connection.setRequestProperty("If-None-Match", "\"e\"");
    return connection;
  }

  private static String read(HttpURLConnection connection) throws IOException {
    // getInputStream throws for an error status, so tests expecting 403 or 502 call
    // getResponseCode instead.
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  @Test
  void mapRemoteAndMapLocalAnswerFromElsewhereWhileOn() throws Exception {
    MapTool map = ctx.getTool(MapTool.class);
    ((MapTool.MapConfiguration) map.getConfiguration()).getMappings().add(new MapTool.MapConfiguration.MapMapping(
        new Location(null, "127.0.0.1", String.valueOf(a.getAddress().getPort()), "/remote/*", null), Location.parse(url(b, "/"))));
    map.activate(true);
    // /remote/x is answered by B, so the body starts with B.
    HttpURLConnection mapped = get(url(a, "/remote/x"));
    assertTrue(read(mapped).startsWith("B "));
    // B set the cookie for path /x, and the client is expected to see it as /remote/x; the regex
    // ignores case and allows further attributes, and the second argument prints the header on
    // failure.
    assertTrue(mapped.getHeaderField("Set-Cookie").matches("(?i).*path=/remote/x; domain=127\\.0\\.0\\.1(;.*)?"), mapped.getHeaderField("Set-Cookie"));
    map.activate(false);
    assertTrue(read(get(url(a, "/remote/x"))).startsWith("A "));

    File file = dir.resolve("local.txt").toFile();
    Files.write(file.toPath(), "from a file".getBytes(StandardCharsets.UTF_8));
    MapLocalTool mapLocal = ctx.getTool(MapLocalTool.class);
    MapLocalTool.MapLocalConfiguration.MapLocalMapping mapping = new MapLocalTool.MapLocalConfiguration.MapLocalMapping();
    // The port is left null so the mapping matches A's port.
    mapping.setSourceLocation(new Location(null, "127.0.0.1", null, "/local.txt", null));
    mapping.setDest(file.getPath());
    ((MapLocalTool.MapLocalConfiguration) mapLocal.getConfiguration()).getMappings().add(mapping);
    mapLocal.activate(true);
    HttpURLConnection local = get(url(a, "/local.txt"));
    assertEquals("from a file", read(local));
    // The expected content type is the one that fits the .txt file name.
    assertEquals("text/plain", local.getContentType());
    mapLocal.activate(false);
    assertTrue(read(get(url(a, "/local.txt"))).startsWith("A "));
  }

  @Test
  void headerToolsStripCookiesAndCaching() throws Exception {
    BlockCookiesTool cookies = ctx.getTool(BlockCookiesTool.class);
    cookies.activate(true);
    HttpURLConnection blocked = get(url(a, "/"));
    // With cookies blocked the Cookie request header is gone while If-None-Match still reaches the
    // origin, and the answer's Set-Cookie is removed.
    assertEquals("A null \"e\"", read(blocked));
    assertNull(blocked.getHeaderField("Set-Cookie"));
    cookies.activate(false);

    NoCachingTool noCaching = ctx.getTool(NoCachingTool.class);
    noCaching.activate(true);
    HttpURLConnection uncached = get(url(a, "/"));
    // No Caching removes If-None-Match on the way in but lets the cookie through.
    assertEquals("A c=1 null", read(uncached));
    assertNull(uncached.getHeaderField("ETag"));
    // The origin's max-age is replaced by no-cache, its ETag dropped and Expires set to 0.
    assertEquals("no-cache", uncached.getHeaderField("Cache-Control"));
    assertEquals("0", uncached.getHeaderField("Expires"));
    noCaching.activate(false);
    // Once off, the origin's ETag reaches the client again.
    assertEquals("\"e\"", get(url(a, "/")).getHeaderField("ETag"));
  }

  @Test
  void blackListRefusesASelectedHostAndDnsSpoofingSendsANameToAnAddress() throws Exception {
    BlacklistTool blacklist = ctx.getTool(BlacklistTool.class);
    // Host and port only, so any path on B is covered while A, on another port, is not.
    Location host = new Location(null, "127.0.0.1", String.valueOf(b.getAddress().getPort()), null, null);
    // Selecting a location turns the tool on and deselecting the last one turns it off, as the
    // isActive checks expect.
    assertTrue(blacklist.selectLocation(host));
    assertTrue(blacklist.isActive());
    // getResponseCode returns the refusal's 403 without throwing.
    assertEquals(403, get(url(b, "/")).getResponseCode());
    assertEquals(200, get(url(a, "/")).getResponseCode());
    assertTrue(blacklist.deselectLocation(host));
    assertFalse(blacklist.isActive());
    assertEquals(200, get(url(b, "/")).getResponseCode());

    DNSSpoofingTool dns = ctx.getTool(DNSSpoofingTool.class);
    DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof spoof = new DNSSpoofingTool.DNSSpoofingConfiguration.DNSSpoof();
    // Names under .invalid never resolve through real DNS, so an answer from A proves the spoofed
    // address was used.
    spoof.setName("*.spoofed.invalid");
    spoof.setAddress("127.0.0.1");
    ((DNSSpoofingTool.DNSSpoofingConfiguration) dns.getConfiguration()).getSpoofs().add(spoof);
    dns.activate(true);
    assertTrue(read(get("http://www.spoofed.invalid:" + a.getAddress().getPort() + "/")).startsWith("A "));
    dns.activate(false);
    // Without the spoof the proxy cannot reach the name and answers 502 itself.
    assertEquals(502, get("http://www.spoofed.invalid:" + a.getAddress().getPort() + "/").getResponseCode());
  }

  @Test
  void mirrorWritesResponsesToAFolder() throws Exception {
    MirrorTool mirror = ctx.getTool(MirrorTool.class);
    ((MirrorTool.MirrorConfiguration) mirror.getConfiguration()).setSavePath(dir.toString());
    mirror.activate(true);
    read(get(url(a, "/saved/page.html?q=1")));
    mirror.activate(false);
    // The copy is expected under a folder named host_port, then the URL path, with the query's ?
    // stored as %3f.
    Path saved = dir.resolve("127.0.0.1_" + a.getAddress().getPort()).resolve("saved").resolve("page.html%3fq=1");
    assertEquals("A c=1 \"e\"", new String(Files.readAllBytes(saved), StandardCharsets.UTF_8));
  }

  /**
   * Flattens the session tree into its transactions and returns the first with this path, or null
   * while the exchange is not yet recorded.
   */
  private static Transaction recorded(Session session, String path) {
    TransactionList list = new TransactionList();
    list.addNodes(new ModelNode[] {session});
    return list.getTransactions().stream().filter(t -> path.equals(t.getPath())).findFirst().orElse(null);
  }

  @Test
  void autoSaveWritesTheRecordedSessionIntoItsFolderAndClearsIt() throws Exception {
    read(get(url(a, "/autosaved")));
    Session recording = ctx.getProxyManager().getRecordingSession();
    // Polls up to 100 times at 50 ms, about five seconds; if it is still missing, the assertions
    // below fail.
    for (int i = 0; i < 100 && recorded(recording, "/autosaved") == null; i++) {
      Thread.sleep(50); // the exchange is recorded as it completes, after the client has read it
    }
    AutoSaveTool autoSave = ctx.getTool(AutoSaveTool.class);
    AutoSaveTool.AutoSaveConfiguration cfg = (AutoSaveTool.AutoSaveConfiguration) autoSave.getConfiguration();
    Path folder = Files.createDirectory(dir.resolve("autosave"));
    cfg.setSavePath(folder.toString());
    cfg.setExporter("har");
    // Runs one save at once instead of waiting for a schedule; the HAR exporter is chosen above,
    // so a .har file is expected.
    new AutoSaveTask(autoSave).run();
    try (java.util.stream.Stream<Path> files = Files.list(folder)) {
      // The folder was created empty for this test, so the first entry is the saved file;
      // orElseThrow fails the test if nothing was written.
      Path saved = files.findFirst().orElseThrow();
      assertTrue(saved.toString().endsWith(".har"), saved.toString());
      assertTrue(new String(Files.readAllBytes(saved), StandardCharsets.UTF_8).contains("/autosaved"));
    }
    // Saving also clears the shared recording session, which is why later tests wait for their own
    // paths.
    assertTrue(recording.getChildren().isEmpty());
  }

  @Test
  void portForwardingCarriesATcpConnectionWhileOn() throws Exception {
    PortForwardingTool forwarding = ctx.getTool(PortForwardingTool.class);
    PortForwardingTool.PortForwardingConfiguration.PortForward forward = new PortForwardingTool.PortForwardingConfiguration.PortForward();
    // Asks the system for a free port, then closes the socket so the forward can listen there.
    try (ServerSocket free = new ServerSocket(0)) {
      forward.setLocalPort(free.getLocalPort());
    }
    forward.setRemoteHost("127.0.0.1");
    forward.setRemotePort(a.getAddress().getPort());
    ((PortForwardingTool.PortForwardingConfiguration) forwarding.getConfiguration()).getForwards().add(forward);
    forwarding.activate(true);
    String forwarded = "http://127.0.0.1:" + forward.getLocalPort() + "/";
    // NO_PROXY connects straight to the forward's local port, so the bytes reach A as a plain TCP
    // stream.
    assertTrue(read((HttpURLConnection) new URL(forwarded).openConnection(Proxy.NO_PROXY)).startsWith("A "));
    forwarding.activate(false);
    // Once off, nothing listens on the port and the connection is refused.
    assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", forward.getLocalPort()).close());
  }

  @Test
  void clientProcessIsFoundFromTheConnectionsPort() throws Exception {
    // Both ends of this connection are in this JVM, so the process owning the client's port is
    // this one.
    try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
         Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
         Socket accepted = server.accept()) {
      ProxyEvent event = new ProxyEvent(new DefaultProxyConnectionContext());
      event.setClientSocket(accepted);
      // /proc/self/comm holds this process's command name on Linux, with a trailing newline
      // removed by trim.
      assertEquals(new String(Files.readAllBytes(Path.of("/proc/self/comm")), StandardCharsets.UTF_8).trim(), ClientProcessTool.getClientProcess(event));
    }
  }

  @Test
  void clientProcessNotesOnlyTheSelectedLocations() throws Exception {
    // This changes the shared configuration directly, so it is switched back to all locations once
    // both requests are sent.
    SelectedHostsToolConfiguration cfg = (SelectedHostsToolConfiguration) ctx.getTool(ClientProcessTool.class).getConfiguration();
    cfg.setUseSelectedLocations(true);
    // Only A's port under /cp/ is selected, so /cp/y on B is outside it.
    cfg.selectLocation(new Location(null, "127.0.0.1", String.valueOf(a.getAddress().getPort()), "/cp/*", null));
    read(get(url(a, "/cp/x")));
    read(get(url(b, "/cp/y")));
    cfg.setUseSelectedLocations(false);
    Session recording = ctx.getProxyManager().getRecordingSession();
    for (int i = 0; i < 100 && (recorded(recording, "/cp/x") == null || recorded(recording, "/cp/y") == null); i++) {
      Thread.sleep(50);
    }
    // Only the selected location gets a note with the Client Process prefix; the other gets no
    // note at all.
    assertTrue(recorded(recording, "/cp/x").getProperty(TransactionEvents.NOTES).toString().contains("Client Process: "));
    assertNull(recorded(recording, "/cp/y").getProperty(TransactionEvents.NOTES));
  }

  @Test
  void toolSettingsReadBackAndApplyAtStart() throws Exception {
    // Active from the start because the file written in start enabled it.
    assertTrue(ctx.getTool(ClientProcessTool.class).isActive());
    MapTool map = ctx.getTool(MapTool.class);
    ((MapTool.MapConfiguration) map.getConfiguration()).getMappings().add(new MapTool.MapConfiguration.MapMapping(new Location("a.example"), Location.parse("http://b.example:81/")));
    File file = dir.resolve("saved.config").toFile();
    ProxyControl.saveConfiguration(ctx.getConfiguration(), file);
    CharlesConfiguration read = ProxyControl.loadConfiguration(file);
    java.util.List<MapTool.MapConfiguration.MapMapping> mappings = ((MapTool.MapConfiguration) read.getToolConfiguration().getConfig(map.getName())).getMappings();
    // The mapping added here is the last, after any left by other tests in the same shared
    // configuration.
    MapTool.MapConfiguration.MapMapping back = mappings.get(mappings.size() - 1);
    assertEquals("b.example", back.getDestLocation().getHost());
    assertEquals(new Location("a.example"), back.getSourceLocation());
  }
}
