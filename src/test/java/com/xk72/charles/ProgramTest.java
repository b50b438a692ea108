package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration.ThrottleSetting;
import com.xk72.charles.gui.Licence;
import com.xk72.charles.gui.UpdateChecker;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.repeat.TransactionListRepeater;
import com.xk72.net.Location;
import com.xk72.util.XmlSerializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The program started headless with a settings file, as from the command line, behind its unregistered notice. */
class ProgramTest {

  @TempDir
  static Path dir;
  static CharlesContext ctx;
  static HttpServer origin;
  static Proxy proxy;

  @BeforeAll
  static void start() throws Exception {
    origin = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    origin.createContext("/", ProgramTest::answer);
    origin.start();
    CharlesConfiguration cfg = new CharlesConfiguration();
    try (ServerSocket free = new ServerSocket(0)) {
      cfg.getProxyConfiguration().setHttpPort(free.getLocalPort());
    }
    cfg.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationMatch(new Location("localhost")));
    File file = dir.resolve("proxy.config").toFile();
    XmlSerializer.write(file, cfg);
    Main.main(new String[] {"-headless", "-config", file.getPath()});
    ctx = CharlesContext.getInstance();
    assertEquals(cfg.getProxyConfiguration().getHttpPort(), ctx.getProxyManager().getHttpPort());
    proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ctx.getProxyManager().getHttpPort()));
  }

  @AfterAll
  static void stop() {
    ctx.getProxyManager().stop();
    origin.stop(0);
  }

  private static void answer(HttpExchange exchange) throws java.io.IOException {
    byte[] body = ("got " + exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    if (exchange.getRequestURI().getPath().equals("/big")) {
      body = new byte[8000];
    }
    exchange.getResponseHeaders().set("X-Origin", "yes");
    exchange.sendResponseHeaders(200, body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  }

  private static String read(HttpURLConnection connection) throws Exception {
    try (InputStream in = connection.getInputStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private static void collect(ModelNode node, List<Transaction> into) {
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
    all.removeIf(which.negate());
    return all;
  }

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
    assertEquals("got GET ", read((HttpURLConnection) new URL("http://localhost:" + port + "/skipped").openConnection(proxy)));

    HttpURLConnection post = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/echo?x=1").openConnection(proxy);
    post.setDoOutput(true);
    post.getOutputStream().write("ping".getBytes(StandardCharsets.UTF_8));
    assertEquals("got POST ping", read(post));

    Transaction t = waitFor(x -> "/echo".equals(x.getPath()));
    assertEquals("POST", t.getMethod());
    assertEquals("http://127.0.0.1:" + port + "/echo?x=1", t.toString());
    assertEquals(200, t.getResponseStatus());
    assertEquals("yes", t.getResponseHeader().getField("X-Origin"));
    assertEquals("ping", new String(t.getRequestBody(), StandardCharsets.UTF_8));
    assertEquals("got POST ping", new String(t.getResponseBody(), StandardCharsets.UTF_8));
    assertTrue(recorded(x -> "/skipped".equals(x.getPath())).isEmpty());

    new TransactionListRepeater(t).repeatAll();
    Transaction repeat = waitFor(x -> x != t && "/echo".equals(x.getPath()));
    assertEquals(Boolean.TRUE, repeat.getProperty("Select"));
    assertEquals("ping", new String(repeat.getRequestBody(), StandardCharsets.UTF_8));
    assertEquals("got POST ping", new String(repeat.getResponseBody(), StandardCharsets.UTF_8));
  }

  @Test
  void throttlingSlowsADownload() throws Exception {
    ThrottleSetting setting = new ThrottleSetting();
    setting.setBandwidthDown(64);
    setting.setBandwidthUp(64);
    ctx.getConfiguration().getThrottlingConfiguration().configure(setting);
    URL big = new URL("http://127.0.0.1:" + origin.getAddress().getPort() + "/big");
    ctx.getProxyManager().setThrottling(true);
    try {
      long start = System.nanoTime();
      assertEquals(8000, read((HttpURLConnection) big.openConnection(proxy)).length());
      assertTrue(System.nanoTime() - start >= 900_000_000L, "8000 bytes at 64 kbps take a second");
    } finally {
      ctx.getProxyManager().setThrottling(false);
    }
  }

  @Test
  void tunnelsHttpsAndRecordsTheConnect() throws Exception {
    Path keys = dir.resolve("origin.p12");
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "origin",
        "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
        "-keystore", keys.toString(), "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    assertEquals(0, keytool.waitFor());
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = Files.newInputStream(keys)) {
      store.load(in, "secret".toCharArray());
    }
    KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    km.init(store, "secret".toCharArray());
    TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    tm.init(store);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", ProgramTest::answer);
    server.start();
    try {
      int port = server.getAddress().getPort();
      HttpsURLConnection get = (HttpsURLConnection) new URL("https://127.0.0.1:" + port + "/secure").openConnection(proxy);
      get.setSSLSocketFactory(ssl.getSocketFactory());
      get.setRequestProperty("Connection", "close");
      assertEquals("got GET ", read(get));
      Transaction t = waitFor(x -> "CONNECT".equals(x.getMethod()) && x.getPort() == port);
      assertEquals(200, t.getResponseStatus());
      assertTrue(t.getResponseHeader() != null && t.getEndTime() != null);
    } finally {
      server.stop(0);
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
    try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(new ArrayList<>(List.of(t)));
    }
    assertEquals("http://saved.example", ctx.getFileManager().open(file).getChildren().get(0).toString());
  }

  @Test
  void updateCheckReportsOnlyANewerVersion() throws Exception {
    Path version = dir.resolve("version.txt");
    Files.writeString(version, "2.0.1\n");
    int port;
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    Process stub = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/UpdateServer.java", String.valueOf(port), version.toString())
        .redirectErrorStream(true).start();
    try {
      new BufferedReader(new InputStreamReader(stub.getInputStream(), StandardCharsets.UTF_8)).readLine();
      ctx.getConfiguration().getStartupConfiguration().setUpdateUrl("http://127.0.0.1:" + port + "/version");
      assertEquals("2.0.1", UpdateChecker.checkForUpdates(false));
      Files.writeString(version, UpdateChecker.VERSION + "\n");
      assertNull(UpdateChecker.checkForUpdates(false));
    } finally {
      stub.destroy();
    }
  }
}
