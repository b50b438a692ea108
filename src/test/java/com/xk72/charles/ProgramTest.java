/*
 * Starts the whole program once for the class through Main.main with a generated settings file,
 * then drives its proxy with real clients against loopback servers. These include a plain HTTP
 * origin, stub upstream proxies, TLS servers with keytool-made keys, and an update server run as a
 * separate java process. Every test shares the static context, origin and proxy. Tests that change
 * configuration or system properties put them back in finally blocks. Recorded traffic is found by
 * walking the recording session tree and polling. The Swing tests are skipped when no display is
 * available.
 */
package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleHost;
import com.xk72.charles.gui.Components;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.UpdateChecker;
import com.xk72.charles.gui.lib.FileChooserHelper;
import com.xk72.charles.gui.settings.ACLSettingsPanel;
import com.xk72.charles.gui.settings.ImportExportDialog;
import com.xk72.charles.gui.settings.RecordingSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.repeat.TransactionListRepeater;
import com.xk72.charles.tools.MapLocalTool;
import com.xk72.charles.tools.SslProxyingTool;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyConfiguration2;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.context.DefaultProxyConnectionContext;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.LineInputStream;
import com.xk72.proxy.ssl.SslRemoteConnection;
import com.xk72.util.XmlSerializer;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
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
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.swing.JButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program started headless with a settings file, as from the command line, behind its unregistered notice. */
class ProgramTest {

  /**
   * Static so it lives for the whole class; JUnit creates it before BeforeAll and deletes it after
   * AfterAll.
   */
  @TempDir
  static Path dir;
  static CharlesContext ctx;
  static HttpServer origin;
  /**
   * HTTP clients in these tests pass this to openConnection so that they go through the proxy's
   * HTTP port.
   */
  static Proxy proxy;

  @BeforeAll
  static void start() throws Exception {
    // Port 0 lets the system pick a free loopback port; URLs read the real port back from
    // getAddress.
    origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    origin.createContext("/", ProgramTest::answer);
    origin.start();
    CharlesConfiguration cfg = new CharlesConfiguration();
    // Both sockets stay open together only to learn two distinct free port numbers. They are
    // closed at the end of the block, before the program binds those ports.
    try (ServerSocket free = new ServerSocket(0); ServerSocket socks = new ServerSocket(0)) {
      cfg.getProxyConfiguration().setHttpPort(free.getLocalPort());
      cfg.getProxyConfiguration().setSocksPort(socks.getLocalPort());
    }
    cfg.getProxyConfiguration().setSocksEnabled(true);
    cfg.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationMatch(new Location("localhost")));
    File file = dir.resolve("proxy.config").toFile();
    // The file is written with the serializer the program reads settings with, then handed over as
    // -config, so startup uses these ports.
    XmlSerializer.write(file, cfg);
    Main.main(new String[] {"-headless", "-config", file.getPath()});
    ctx = CharlesContext.getInstance();
    // Proves the HTTP port came from the file and not from a default.
    assertEquals(cfg.getProxyConfiguration().getHttpPort(), ctx.getProxyManager().getHttpPort());
    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort()));
  }

  @AfterAll
  static void stop() {
    // Closes the proxy's listeners; origin.stop(0) stops without waiting for open exchanges.
    ctx.getProxyManager().stop();
    origin.stop(0);
  }

  /**
   * Answers with "got METHOD body", for example "got POST ping", or "got GET " when the body is
   * empty. /big instead returns 8000 zero bytes for timing. X-Origin lets a test confirm that a
   * recorded response came from this server.
   */
  private static void answer(HttpExchange exchange) throws java.io.IOException {
    byte[] body = ("got " + exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    if (exchange.getRequestURI().getPath().equals("/big")) {
      body = new byte[8000];
    }
    exchange.getResponseHeaders().set("X-Origin", "yes");
    // A fixed length is sent, so the client reads exactly body.length bytes.
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private static String read(HttpURLConnection connection) throws Exception {
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /**
   * Gathers transactions at any depth, descending only into nodes that are not transactions.
   */
  private static void collect(ModelNode node, List<Transaction> into) {
    // Iterates over a copy of the children, so the walk never runs over the live list.
    for (ModelNode child : new ArrayList<>(node.getChildren())) {
      if (child instanceof Transaction) {
        into.add((Transaction) child);
      } else {
        collect(child, into);
      }
    }
  }

  private static List<Transaction> recorded(Predicate<Transaction> which) {
    List<Transaction> all = new ArrayList<>();
    collect(ctx.getProxyManager().getRecordingSession(), all);
    // Keeps the matches by removing every transaction for which the predicate is false.
    all.removeIf(which.negate());
    return all;
  }

  /**
   * Polls up to 100 times at 50 ms, about five seconds, because a transaction may reach the
   * session after the client already has its response. It returns the first match in tree order.
   */
  private static Transaction waitFor(Predicate<Transaction> which) throws InterruptedException {
    for (int i = 0; i < 100; i++) {
      List<Transaction> found = recorded(which);
      if (!found.isEmpty()) {
        return found.get(0);
      }
      Thread.sleep(50);
    }
    throw new AssertionError("not recorded");
  }

  @Test
  void recordsAnExchangeAndPassesOnAnExcludedHostUnrecorded() throws Exception {
    int port = origin.getAddress().getPort();
    // Requested by the name localhost, this reaches the origin but matches the ignore list, so no
    // /skipped transaction is expected below.
    assertEquals("got GET ", read((HttpURLConnection) new URL("http://localhost:" + port + "/skipped").openConnection(proxy)));

    HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/echo?x=1").openConnection(proxy);
    post.setDoOutput(true);
    post.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
    assertEquals("got POST ping", read(post));

    // getPath excludes the query string, which toString below includes.
    Transaction t = waitFor(x -> "/echo".equals(x.getPath()));
    assertEquals("POST", t.getMethod());
    assertEquals("http://127.0.0.1:" + port + "/echo?x=1", t.toString());
    assertEquals(200, t.getResponseStatus());
    assertEquals("yes", t.getResponseHeader().getField("X-Origin"));
    assertEquals("ping", new String(t.getRequestBody(), StandardCharsets.UTF_8));
    assertEquals("got POST ping", new String(t.getResponseBody(), StandardCharsets.UTF_8));
    assertTrue(recorded(x -> "/skipped".equals(x.getPath())).isEmpty());

    // The repeat is told apart from t by identity, since both share the path, and it must carry
    // the Select property set to TRUE.
    new TransactionListRepeater(t).repeatAll();
    Transaction repeat = waitFor(x -> x != t && "/echo".equals(x.getPath()));
    assertEquals(Boolean.TRUE, repeat.getProperty("Select"));
    assertEquals("ping", new String(repeat.getRequestBody(), StandardCharsets.UTF_8));
    assertEquals("got POST ping", new String(repeat.getResponseBody(), StandardCharsets.UTF_8));
  }

  @Test
  void listensOnTheSamePortsAgainWhenRestarted() {
    // After a stop and start, the proxy must bind the same HTTP and SOCKS ports again rather than
    // pick new ones.
    int http = ctx.getProxyManager().getHttpPort();
    int socks = ctx.getProxyManager().getSocksPort();
    ProxyControl.stopProxy();
    ProxyControl.startProxy(false);
    assertEquals(http, ctx.getProxyManager().getHttpPort());
    assertEquals(socks, ctx.getProxyManager().getSocksPort());
  }

  /** The 30-minute end stops the proxy, the last thread of a headless run, before it saves: its own thread holds the program till then. */
  @Test
  void theUnlicensedEndRunsOnAThreadThatKeepsTheProgramUntilTheSettingsAreSaved() {
    // Finds the live thread by name; orElseThrow fails the test if no such thread exists.
    Thread expiry = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("Unlicensed expiry")).findFirst().orElseThrow();
    assertFalse(expiry.isDaemon());
  }

  /** The time a download takes on a new connection, which takes the throttle setting in force. */
  private static long download(String url, boolean throttled) throws Exception {
    // closing() gives a fresh client connection so the new throttle setting is in force. finally
    // turns throttling off again even if the assertion fails.
    ctx.getProxyManager().setThrottling(throttled);
    try {
      long start = System.nanoTime();
      assertEquals(8000, read(closing(url)).length());
      return System.nanoTime() - start;
    } finally {
      ctx.getProxyManager().setThrottling(false);
    }
  }

  @Test
  void throttlingSlowsADownloadOnlyForTheSelectedHosts() throws Exception {
    ThrottlingConfiguration cfg = ctx.getConfiguration().getThrottlingConfiguration();
    cfg.configure(ThrottlingConfiguration.PERMANENT_PRESETS[0]);
    String big = "http://127.0.0.1:" + origin.getAddress().getPort() + "/big";
    // The lower of two unthrottled runs serves as the baseline, which cuts noise such as the first
    // connection's setup.
    long off = Math.min(download(big, false), download(big, false));
    long on = download(big, true);
    // Both bounds must hold, so a very fast baseline alone cannot make the check pass.
    assertTrue(on > 5 * off && on >= 1_000_000_000L, "8000 bytes at 95% of 56 kbps and 200 ms latency: " + on + " ns, unthrottled " + off + " ns");

    ThrottleHost other = new ThrottleHost();
    other.setLocation(new Location("other.example"));
    cfg.getHosts().getList().add(other);
    cfg.setSelectedHosts(true);
    try {
      assertTrue(download(big, true) < on / 2, "a host not selected is not throttled");
    } finally {
      // Puts the host settings back for later tests, even when the assertion fails.
      cfg.setSelectedHosts(false);
      cfg.getHosts().getList().clear();
    }
  }

  /** A local upstream proxy: it answers each request with the URL and the Proxy-Authorization it got. */
  @Test
  void sendsRequestsThroughTheUpstreamProxyWithAndWithoutBasicAuthentication() throws Exception {
    // This stub answers any path as an upstream proxy would. Because a proxied request carries the
    // absolute URL, the echoed URI is the full origin URL.
    HttpServer upstream = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    upstream.createContext("/", exchange -> {
      byte[] body = ("upstream " + exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization")).getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    upstream.start();
    String url = "http://127.0.0.1:" + origin.getAddress().getPort() + "/up";
    read(closing(url)); // closes a connection to the proxy that an earlier test left open, with the settings of then
    ExternalProxyConfiguration cfg = ctx.getConfiguration().getExternalProxyConfiguration();
    ProxyConfiguration2 http = cfg.getConfiguration("http").getMutable();
    http.setHost("127.0.0.1");
    http.setPort(upstream.getAddress().getPort());
    cfg.setConfiguration("http", http);
    cfg.setAlwaysBypassLocalhost(false);
    cfg.setEnabled(true);
    try {
      // "null" is the missing Proxy-Authorization header, turned into text by string
      // concatenation.
      assertEquals("upstream " + url + " null", read(closing(url)));
      http.setRequiresAuthentication(true);
      http.setUsername("user");
      http.setPassword("pass");
      // The credentials are set on the same object after setConfiguration, and the assertion shows
      // the next request already carries them.
      assertEquals("upstream " + url + " Basic dXNlcjpwYXNz", read(closing(url)));
      cfg.getBypassDomains().add("127.0.0.*");
      assertEquals("got GET ", read(closing(url)));
    } finally {
      // Restored even on failure, so other tests reach the origin directly.
      cfg.setEnabled(false);
      cfg.getBypassDomains().clear();
      upstream.stop(0);
    }
  }

  /** A local upstream proxy that asks for Basic credentials, then opens a tunnel that echoes what comes through. */
  @Test
  void tunnelsThroughTheUpstreamProxyAfterItsChallenge() throws Exception {
    List<String> seen = new ArrayList<>();
    ExternalProxyConfiguration cfg = ctx.getConfiguration().getExternalProxyConfiguration();
    // A backlog of 2 fits the two connections the stub expects: one challenged and one with
    // credentials.
    try (ServerSocket upstream = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
      Thread thread = new Thread(() -> {
        // Loops until a request arrives with Proxy-Authorization. The first CONNECT lacks it and
        // gets a 407 with a Basic challenge; the next one gets 200 and an open tunnel.
        for (boolean open = false; !open; ) {
          try (Socket connection = upstream.accept()) {
            LineInputStream in = new LineInputStream(connection.getInputStream());
            HttpFields request = new HttpFields();
            request.read(in);
            seen.add(request.getFirstLine() + " " + request.getField("Proxy-Authorization"));
            open = request.getField("Proxy-Authorization") != null;
            connection.getOutputStream().write(LineInputStream.toBytes(open ? "HTTP/1.1 200 Connection established\r\n\r\n"
                : "HTTP/1.1 407 Proxy Authentication Required\r\nProxy-Authenticate: Basic realm=\"up\"\r\nContent-Length: 0\r\n\r\n"));
            if (open) {
              // After the 200 the socket is a raw tunnel, so whatever the client sends comes
              // straight back until it ends its output.
              in.transferTo(connection.getOutputStream());
            }
          } catch (IOException e) {
            // An I/O error ends the stub; the client-side assertions then report the failure.
            return;
          }
        }
      });
      thread.start();
      ProxyConfiguration2 https = cfg.getConfiguration("https").getMutable();
      https.setHost("127.0.0.1");
      https.setPort(upstream.getLocalPort());
      https.setRequiresAuthentication(true);
      https.setUsername("user");
      https.setPassword("pass");
      cfg.setConfiguration("https", https);
      cfg.setEnabled(true);
      // a client connection takes the settings when it opens
      Socket client = new Socket("127.0.0.1", ctx.getProxyManager().getHttpPort());
      client.getOutputStream().write(LineInputStream.toBytes("CONNECT tunnel.example:443 HTTP/1.1\r\nHost: tunnel.example:443\r\n\r\n"));
      LineInputStream in = new LineInputStream(client.getInputStream());
      HttpFields answer = new HttpFields();
      answer.read(in);
      assertEquals(200, answer.getResponseStatus());
      client.getOutputStream().write(LineInputStream.toBytes("ping"));
      // Half-closing lets the echo reach end of stream and close, which is what ends readAllBytes.
      client.shutdownOutput();
      assertEquals("ping", new String(in.readAllBytes(), StandardCharsets.ISO_8859_1));
      client.close();
      // Joining waits for the stub to finish, so seen is complete and visible to this thread
      // before it is compared.
      thread.join();
      // The first CONNECT went out without credentials and the second with them, so the proxy
      // answered the upstream challenge itself.
      assertEquals(List.of("CONNECT tunnel.example:443 HTTP/1.1 null", "CONNECT tunnel.example:443 HTTP/1.1 Basic dXNlcjpwYXNz"), seen);
    } finally {
      cfg.setEnabled(false);
    }
  }

  /**
   * Asking for Connection: close gives each request its own connection to the proxy, so
   * configuration changed just before the request applies to it.
   */
  private static HttpURLConnection closing(String url) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection(proxy);
    connection.setRequestProperty("Connection", "close");
    return connection;
  }

  @Test
  void carriesAndRecordsHttpOverSocksAndPassesOtherBytes() throws Exception {
    // The JDK's SOCKS support carries this HTTP connection through the proxy's SOCKS port; the
    // proxy must still see HTTP and record it.
    Proxy socks = new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getSocksPort()));
    int port = origin.getAddress().getPort();
    assertEquals("got GET ", read((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/socks").openConnection(socks)));
    Transaction t = waitFor(x -> "/socks".equals(x.getPath()));
    assertEquals("http://127.0.0.1:" + port + "/socks", t.toString());
    assertEquals(200, t.getResponseStatus());

    // bytes that are not HTTP pass through to an echo server and back
    try (ServerSocket echo = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()); Socket client = new Socket(socks)) {
      new Thread(() -> {
        try (Socket server = echo.accept()) {
          server.getInputStream().transferTo(server.getOutputStream());
        } catch (IOException e) {
          // the test fails on the client side
        }
      }).start();
      client.connect(echo.getLocalSocketAddress());
      client.getOutputStream().write(new byte[] {22, 3, 1});
      // Half-closing lets the echo server see end of stream and close, which ends readAllBytes on
      // the client.
      client.shutdownOutput();
      assertArrayEquals(new byte[] {22, 3, 1}, client.getInputStream().readAllBytes());
    }
  }

  /**
   * Runs the JDK's keytool to make a fresh EC key pair with a self-signed certificate, valid two
   * days and stored as PKCS12 under a fixed password, then loads the store. A nonzero exit fails
   * the test, and inheritIO shows keytool's output.
   */
  private static KeyStore keytool(Path keys, String alias, String dname, String extension) throws Exception {
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", alias,
        "-keyalg", "EC", "-dname", dname, "-ext", extension, "-validity", "2", "-storetype", "PKCS12",
        "-keystore", keys.toString(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keys)) {
      store.load(in, "secret".toCharArray());
    }
    return store;
  }

  @Test
  void tunnelsHttpsAndDecryptsASelectedLocation() throws Exception {
    Path keys = dir.resolve("origin.p12");
    KeyStore store = keytool(keys, "origin", "CN=localhost", "san=ip:127.0.0.1");
    KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    km.init(store, "secret".toCharArray());
    TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tm.init(store);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
    // the client trusts the origin and the proxy's CA; the proxy trusts the origin through the standard trust store setting
    Path caFile = dir.resolve("ca.p12");
    // The basic constraints extension makes this a CA certificate; the proxy is given it below as
    // its certificate path.
    KeyStore trusted = keytool(caFile, "ca", "CN=Test CA", "bc:c");
    trusted.setCertificateEntry("origin", store.getCertificate("origin"));
    TrustManagerFactory clientTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    clientTrust.init(trusted);
    SSLContext client = SSLContext.getInstance("TLS");
    client.init(null, clientTrust.getTrustManagers(), null);
    ProxyConfiguration cfg = ctx.getConfiguration().getProxyConfiguration();
    cfg.setCertificatePath(caFile.toString());
    // Hands the loader the store's password ahead of time, so the proxy can open the CA file.
    ctx.getPCKS12CertificateLoader().cachePassword(caFile.toFile(), "secret".toCharArray());
    cfg.setDecryptSSL(true);
    System.setProperty("javax.net.ssl.trustStore", keys.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", ProgramTest::answer);
    server.start();
    try {
      int port = server.getAddress().getPort();
      HttpsURLConnection get = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/secure").openConnection(proxy);
      get.setSSLSocketFactory(client.getSocketFactory());
      get.setRequestProperty("Connection", "close");
      assertEquals("got GET ", read(get));
      // No location is selected yet, so the HTTPS request is only tunneled: a CONNECT to this port
      // is recorded, but no /secure transaction.
      Transaction t = waitFor(x -> "CONNECT".equals(x.getMethod()) && x.getPort() == port);
      assertEquals(200, t.getResponseStatus());
      assertTrue(t.getResponseHeader() != null && t.getEndTime() != null);
      assertTrue(recorded(x -> "/secure".equals(x.getPath())).isEmpty());

      Location location = new Location("https", "127.0.0.1", String.valueOf(port), null, null);
      // Selecting this scheme, host and port makes the proxy terminate TLS for it, so the next
      // request is decrypted and recorded.
      assertTrue(new SslProxyingTool().selectLocation(location));
      HttpsURLConnection post = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/secure").openConnection(proxy);
      post.setSSLSocketFactory(client.getSocketFactory());
      post.setDoOutput(true);
      post.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
      assertEquals(200, post.getResponseCode());
      // The origin's own certificate is CN=localhost, so this subject shows that the proxy ended
      // the client's TLS with a certificate made for 127.0.0.1.
      assertEquals("CN=127.0.0.1", ((java.security.cert.X509Certificate) post.getServerCertificates()[0]).getSubjectX500Principal().getName());
      assertEquals("got POST ping", read(post));
      Transaction secure = waitFor(x -> "/secure".equals(x.getPath()));
      assertEquals("https://127.0.0.1:" + port + "/secure", secure.toString());
      assertEquals("ping", new String(secure.getRequestBody(), StandardCharsets.UTF_8));
      assertEquals("got POST ping", new String(secure.getResponseBody(), StandardCharsets.UTF_8));
      assertEquals("yes", secure.getResponseHeader().getField("X-Origin"));

      // Map Local answers https for an address from its own loopback server, which the proxy's TLS must accept
      Files.write(dir.resolve("local.txt"), "from a file".getBytes(StandardCharsets.UTF_8));
      MapLocalTool.MapLocalConfiguration.MapLocalMapping mapping = new MapLocalTool.MapLocalConfiguration.MapLocalMapping();
      mapping.setSourceLocation(new Location(null, "127.0.0.1", null, "/local.txt", null));
      mapping.setDest(dir.resolve("local.txt").toString());
      MapLocalTool mapLocal = ctx.getTool(MapLocalTool.class);
      ((MapLocalTool.MapLocalConfiguration) mapLocal.getConfiguration()).getMappings().add(mapping);
      // Map Local is on only for this request and is turned off before the location is deselected,
      // leaving both tools as they were.
      mapLocal.activate(true);
      HttpsURLConnection local = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/local.txt").openConnection(proxy);
      local.setSSLSocketFactory(client.getSocketFactory());
      assertEquals("from a file", read(local));
      mapLocal.activate(false);
      assertTrue(new SslProxyingTool().deselectLocation(location));
    } finally {
      server.stop(0);
      // The trust store properties are system-wide, so they are cleared for the TLS tests that
      // follow.
      cfg.setDecryptSSL(false);
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
    }
  }

  /** TLS from the program to an origin that demands a client certificate, trusted through the runtime's trust store setting. */
  @Test
  void presentsTheConfiguredClientCertificate() throws Exception {
    Path certificate = dir.resolve("client.p12");
    KeyStore client = keytool(certificate, "client", "CN=client", "san=ip:127.0.0.1");
    ctx.getPCKS12CertificateLoader().cachePassword(certificate.toFile(), "secret".toCharArray());
    // the server shows the same certificate, so the proxy and the server each trust the other's
    KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    km.init(client, "secret".toCharArray());
    TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tm.init(client);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Overriding configure is how the JDK HttpsServer is made to demand a client certificate on
    // each handshake.
    server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
      @Override
      public void configure(HttpsParameters parameters) {
        SSLParameters settings = getSSLContext().getDefaultSSLParameters();
        settings.setNeedClientAuth(true);
        parameters.setSSLParameters(settings);
      }
    });
    server.createContext("/", ProgramTest::answer);
    server.start();
    System.setProperty("javax.net.ssl.trustStore", certificate.toString());
    System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    // The type is set as well, since the store file is PKCS12.
    System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    try {
      ClientSSLCertificate configured = new ClientSSLCertificate();
      configured.setLocation(new Location("127.0.0.1"));
      configured.setCertificatePath(certificate.toString());
      ctx.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().add(configured);
      assertEquals("HTTP/1.1 200 OK\r\n", firstLine(server.getAddress().getPort()));
      ctx.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates().clear();
      // With the list cleared, no certificate is offered. The server's refusal may surface as an
      // I/O error or as some other first line, so either outcome becomes a string that must differ
      // from the 200 line.
      String refused;
      try {
        refused = firstLine(server.getAddress().getPort());
      } catch (IOException e) {
        refused = e.toString();
      }
      assertNotEquals("HTTP/1.1 200 OK\r\n", refused);
    } finally {
      System.clearProperty("javax.net.ssl.trustStore");
      System.clearProperty("javax.net.ssl.trustStorePassword");
      System.clearProperty("javax.net.ssl.trustStoreType");
      server.stop(0);
    }
  }

  /** The answer's first line to a GET over TLS from a connection context set up as the proxy sets up its own. */
  private static String firstLine(int port) throws Exception {
    DefaultProxyConnectionContext context = new DefaultProxyConnectionContext();
    // The configuration is read on each call, so the second call sees the cleared certificate
    // list.
    ConnectionConfigurer.applyClientCertificates(context, ctx.getConfiguration().getClientSSLCertificatesConfiguration());
    ProxyEvent event = new ProxyEvent(context);
    event.setProtocol("https");
    event.setHost("127.0.0.1");
    event.setPort(port);
    SslRemoteConnection remote = new SslRemoteConnection(context, event);
    try {
      remote.connect(event);
      remote.getOutputStream().write(("GET /cert HTTP/1.1\r\nHost: 127.0.0.1:" + port + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
      remote.getOutputStream().flush();
      // Only the status line is read; Connection: close lets the server end the exchange.
      return remote.getInputStream().readLine();
    } finally {
      // Closing in finally releases the connection even when the handshake was refused.
      remote.close();
    }
  }

  @Test
  void refusesOtherClientsAndEveryKey() throws Exception {
    ProxyManager manager = ctx.getProxyManager();
    assertTrue(manager.isAllowed(InetAddress.getLoopbackAddress()));
    assertFalse(manager.isAllowed(InetAddress.getByName("10.1.2.3")));
    ctx.getConfiguration().getAccessControlConfiguration().getIpRanges().add("10.1.2.0/24");
    manager.updateAccessControl();
    assertTrue(manager.isAllowed(InetAddress.getByName("10.1.2.3")));
    assertFalse(manager.isAllowed(InetAddress.getByName("10.1.3.3")));

    // The test expects a non-null result from checkKey for this key, and the program to stay
    // unregistered afterwards.
    assertNotNull(Licence.checkKey("Someone", "1234-5678"));
    assertFalse(Licence.isRegistered());
  }

  @Test
  void opensASessionFile() throws Exception {
    Session session = new Session();
    Transaction t = new Transaction();
    t.setProtocol("http");
    t.setHost("saved.example");
    t.setFile("/page");
    session.addTransaction(t);
    File file = dir.resolve("saved.session").toFile();
    // Plain Java serialization of a Session, which the file manager must also be able to open.
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(session);
    }
    // The first child is a node whose text is the scheme and host, not the transaction's full URL.
    assertEquals("http://saved.example", ctx.getFileManager().open(file).getChildren().get(0).toString());
  }

  @Test
  void updateCheckReportsOnlyANewerVersion() throws Exception {
    Path version = dir.resolve("version.txt");
    Files.writeString(version, "2.0.1\n");
    int port;
    // A free port is found by binding and closing a socket, then passed to the stub process.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    // Runs the stub as a single-file Java program with the port and the version file path. Merging
    // stderr into stdout lets any first output line be read.
    Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/UpdateServer.java", String.valueOf(port), version.toString())
        .redirectErrorStream(true).start();
    try {
      // Blocks until the stub prints its first line, taken as the sign that it is listening.
      new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8)).readLine();
      ctx.getConfiguration().getStartupConfiguration().setUpdateUrl("http://127.0.0.1:" + port + "/version");
      // The stub serves 2.0.1, which is reported; after the file holds the program's own VERSION,
      // null means no update.
      assertEquals("2.0.1", UpdateChecker.checkForUpdates(false));
      Files.writeString(version, UpdateChecker.VERSION + "\n");
      assertNull(UpdateChecker.checkForUpdates(false));
    } finally {
      // Stops the stub process even when an assertion fails.
      stub.destroy();
    }
  }

  private static JButton button(Container in, String text) {
    // Looks a button up by its exact label anywhere inside the container.
    return Components.find(in, JButton.class, b -> text.equals(b.getText()));
  }

  @Test
  void anAddressStillBeingTypedAtOkIsSavedAsTyped() throws Exception {
    // Needs a real display; the test is skipped otherwise.
    assumeFalse(GraphicsEnvironment.isHeadless());
    // The clicks all run in one event-thread task, so the typed address is still in the table's
    // cell editor, not committed, when OK is pressed.
    SwingUtilities.invokeAndWait(() -> {
      SettingsDialog dialog = new SettingsDialog((Frame) null, "Access Control Settings", new SettingsPanel[] {new ACLSettingsPanel()});
      dialog.setVisible(true);
      button(dialog, "Add").doClick();
      ((JTextField) Components.find(dialog, JTable.class, t -> true).getEditorComponent()).setText("10.9.8.0/24");
      button(dialog, "OK").doClick();
    });
    // OK must commit the open edit before saving, or the typed range would be missing here.
    assertTrue(ctx.getConfiguration().getAccessControlConfiguration().getIpRanges().contains("10.9.8.0/24"));
  }

  /** Clicks the button, which opens the shared file chooser, and chooses the file in it. */
  private static void choose(JButton button, File file) throws Exception {
    // The click is queued rather than waited on, since opening the chooser may not return until a
    // file is chosen; the loop polls until it shows.
    SwingUtilities.invokeLater(button::doClick);
    while (FileChooserHelper.getCurrentFileChooser() == null || !FileChooserHelper.getCurrentFileChooser().isShowing()) {
      Thread.sleep(50);
    }
    SwingUtilities.invokeAndWait(() -> {
      // Approving on the event thread closes the chooser and lets the click's handler go on with
      // this file.
      FileChooserHelper.getCurrentFileChooser().setSelectedFile(file);
      FileChooserHelper.getCurrentFileChooser().approveSelection();
    });
  }

  @Test
  void importingATextFileSaysImportFailed() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    File text = dir.resolve("notes.txt").toFile();
    Files.writeString(text.toPath(), "not a settings file\n");
    List<String> logged = new ArrayList<>();
    // Gathers each message logged to the context's logger while the import runs.
    Handler handler = new StreamHandler() {
      public void publish(LogRecord record) {
        logged.add(record.getMessage());
      }
    };
    CharlesContext.LOGGER.addHandler(handler);
    ImportExportDialog[] dialog = new ImportExportDialog[1];
    SwingUtilities.invokeAndWait(() -> dialog[0] = new ImportExportDialog(null, "Import/Export Settings"));
    choose(button(dialog[0], "Import…"), text);
    SwingUtilities.invokeAndWait(dialog[0]::dispose);
    CharlesContext.LOGGER.removeHandler(handler);
    // The expected message carries the text of the IOException that XmlSerializer.read throws for
    // a file that does not parse.
    assertTrue(logged.contains("Error: Import failed: Cannot read notes.txt as a settings file"), logged.toString());
  }

  @Test
  void aWholeSettingsFileImportedIntoTheExcludeTabIsSavedAndActedOnByOk() throws Exception {
    assumeFalse(GraphicsEnvironment.isHeadless());
    // The settings file in use, whose path the program keeps in the charles.config property; it is
    // read back to build a whole settings file.
    File settings = new File(System.getProperty("charles.config"));
    CharlesConfiguration whole = (CharlesConfiguration) XmlSerializer.read(settings);
    whole.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationMatch(new Location(null, "127.0.0.1", null, "/hidden", null)));
    File other = dir.resolve("other.config").toFile();
    XmlSerializer.write(other, whole);

    SettingsDialog[] dialog = new SettingsDialog[1];
    SwingUtilities.invokeAndWait(() -> {
      dialog[0] = new SettingsDialog((Frame) null, "Recording Settings", new RecordingSettingsPanel().getPanels());
      dialog[0].setVisible(true);
      ((JTabbedPane) dialog[0].getContentPane().getComponent(0)).setSelectedIndex(1);
    });
    // Tab index 1, the exclude list, was selected above, so a whole configuration file is imported
    // into that one tab.
    choose(button(dialog[0], "Import"), other);
    SwingUtilities.invokeAndWait(() -> button(dialog[0], "OK").doClick());

    CharlesConfiguration saved = (CharlesConfiguration) XmlSerializer.read(settings);
    // Two patterns, localhost from startup and the imported /hidden entry, show that OK wrote the
    // imported list to the settings file.
    assertEquals(2, saved.getRecordingConfiguration().getIgnoreHosts().getLocationPatterns().size());
    int port = origin.getAddress().getPort();
    // Both requests reach the origin, but only /shown may be recorded, so the running proxy acts
    // on the saved list without a restart.
    assertEquals("got GET ", read((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/hidden").openConnection(proxy)));
    assertEquals("got GET ", read((HttpURLConnection) new URL("http://127.0.0.1:" + port + "/shown").openConnection(proxy)));
    // Waiting for /shown first gives recording time to catch up, so an empty result for /hidden
    // means it was excluded, not just late.
    waitFor(x -> "/shown".equals(x.getPath()));
    assertTrue(recorded(x -> "/hidden".equals(x.getPath())).isEmpty());
  }
}
