/*
 * Exercises the Firefox proxy switch against a fake Linux home. Each test points user.home at a
 * temporary directory and os.name at Linux, then writes a profiles.ini with two profiles and a
 * prefs.js in the default one. It then checks what enable writes and what disableProxy or restore
 * puts back. Both properties are JVM-wide, so they are saved before each test and restored after
 * it.
 */
package com.xk72.charles.firefox;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FirefoxProxyManagerTest {
  @TempDir
  Path home;
  private String userHome;
  private String osName;
  private Path profile;

  @BeforeEach
  void makeProfile() throws Exception {
    userHome = System.getProperty("user.home");
    osName = System.getProperty("os.name");
    System.setProperty("user.home", home.toString());
    System.setProperty("os.name", "Linux");
    Path firefox = Files.createDirectories(home.resolve(".mozilla/firefox"));
    // The non-default profile is listed first, so the asserts on a.default show that the profile
    // marked Default=1 is chosen rather than the first section.
    Files.writeString(firefox.resolve("profiles.ini"), "[Profile1]\nName=other\nIsRelative=1\nPath=b.other\n\n"
        + "[Profile0]\nName=default\nIsRelative=1\nPath=a.default\nDefault=1\n\n[General]\nStartWithLastProfile=1\n");
    Files.createDirectories(firefox.resolve("b.other"));
    profile = Files.createDirectories(firefox.resolve("a.default"));
    // CRLF line endings make the byte-for-byte check after disabling fail if any line ending is
    // rewritten.
    Files.writeString(profile.resolve("prefs.js"), "user_pref(\"network.proxy.type\", 0);\r\nuser_pref(\"browser.startup.page\", 3);\r\n");
  }

  @AfterEach
  void restoreProperties() {
    System.setProperty("user.home", userHome);
    System.setProperty("os.name", osName);
  }

  @Test
  void enablingWritesTheProxyAndDisablingPutsTheProfileBackByteForByte() throws Exception {
    // An existing user.js with a comment, CRLF endings, a stale proxy host and no final newline,
    // all of which must come back unchanged after disabling.
    byte[] user = "// mine\r\nuser_pref(\"network.proxy.http\", \"old.example\");\r\nuser_pref(\"a\", 1);".getBytes();
    Files.write(profile.resolve("user.js"), user);
    byte[] prefs = Files.readAllBytes(profile.resolve("prefs.js"));

    FirefoxProxyManager.enable(8888, -1, List.of("localhost", ".local"), false);
    String written = Files.readString(profile.resolve("user.js"));
    // The proxy lines are expected with LF endings, and the bypass list is expected joined by a
    // comma and a space.
    assertTrue(written.contains("user_pref(\"network.proxy.http\", \"127.0.0.1\");\nuser_pref(\"network.proxy.http_port\", 8888);"), written);
    assertTrue(written.contains("user_pref(\"a\", 1);") && written.contains("\"localhost, .local\"") && !written.contains("old.example"), written);
    assertTrue(FirefoxProxyManager.isEnabled() && FirefoxProxyManager.isProxyEnabled());

    FirefoxProxyManager.disableProxy();
    assertFalse(FirefoxProxyManager.isEnabled() || FirefoxProxyManager.isProxyEnabled());
    assertArrayEquals(user, Files.readAllBytes(profile.resolve("user.js")));
    assertArrayEquals(prefs, Files.readAllBytes(profile.resolve("prefs.js")));
  }

  @Test
  void restoreAfterFirefoxRewroteItsPrefsPutsBackTheProxyPrefsOnly() throws Exception {
    FirefoxProxyManager.enable(-1, 8889, List.of(), false);
    // Rewrites prefs.js as Firefox leaves it after saving while the proxy is on: LF endings, a
    // changed unrelated pref, proxy type 1 and a socks host.
    Files.writeString(profile.resolve("prefs.js"), "user_pref(\"browser.startup.page\", 1);\nuser_pref(\"network.proxy.type\", 1);\n"
        + "user_pref(\"network.proxy.socks\", \"127.0.0.1\");\n");

    FirefoxProxyManager.restore();
    assertFalse(Files.exists(profile.resolve("user.js")));
    // user.js did not exist before enable, so restore deletes it. In prefs.js the startup page
    // keeps its new value 1, while the proxy type returns to 0 and the socks line goes.
    assertEquals("user_pref(\"browser.startup.page\", 1);\nuser_pref(\"network.proxy.type\", 0);\n", Files.readString(profile.resolve("prefs.js")));
  }
}
