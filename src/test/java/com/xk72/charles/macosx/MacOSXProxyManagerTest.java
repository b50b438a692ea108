/*
 * Runs the macOS proxy manager against a stub networksetup script in place of the real tool, with
 * the stub's state kept in a temp directory. It checks that enabling the proxy sets it on each
 * network service and that restore puts back every recorded setting. The static command list and
 * the os.name property are swapped for the test and always put back in finally.
 */
package com.xk72.charles.macosx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MacOSXProxyManagerTest {
  @TempDir
  Path dir;

  @Test
  void enableThenRestoreGivesBackTheRecordedSettingsOfEachService() throws Exception {
    String osName = System.getProperty("os.name");
    List<String> tool = MacOSXProxyManager.command;
    // env sets NETWORKSETUP_STATE so the stub keeps its state in the JUnit temp directory; the
    // stub's path is resolved against the working directory.
    MacOSXProxyManager.command = List.of("env", "NETWORKSETUP_STATE=" + dir.resolve("state"), Path.of("stubs/networksetup").toAbsolutePath().toString());
    try {
      System.setProperty("os.name", "Mac OS X");
      networksetup("-createnetworkservice", "Wi-Fi", "en0");
      networksetup("-createnetworkservice", "USB LAN", "en1");
      networksetup("-setwebproxy", "Wi-Fi", "other.example", "3128");
      networksetup("-setsocksfirewallproxystate", "Wi-Fi", "off");
      networksetup("-setproxybypassdomains", "USB LAN", "*.local", "169.254/16");
      // A snapshot of both services' proxy settings, compared again after restore.
      String before = settings();
      MacOSXProxyManager manager = MacOSXProxyManager.getInstance();
      assertTrue(MacOSXProxyManager.isAvailable());

      manager.enable(8888, -1, List.of("localhost"));
      assertTrue(manager.isEnabled() && manager.isProxyEnabled());
      assertTrue(networksetup("-getsecurewebproxy", "USB LAN").contains("Enabled: Yes\nServer: 127.0.0.1\nPort: 8888\n"));
      // Each output begins with the stub's exit status, added by the networksetup helper, here 0.
      assertTrue(networksetup("-getsocksfirewallproxy", "Wi-Fi").startsWith("0Enabled: No"));
      assertEquals("0localhost\n", networksetup("-getproxybypassdomains", "Wi-Fi"));

      manager.restore();
      assertFalse(manager.isEnabled() || manager.isProxyEnabled());
      // Restore must give back every setting in the snapshot, including Wi-Fi's own web proxy and
      // USB LAN's bypass domains.
      assertEquals(before, settings());

      System.setProperty("os.name", "Linux");
      // With another OS name the manager reports itself neither supported nor available.
      assertFalse(MacOSXProxyManager.isSupported() || MacOSXProxyManager.isAvailable());
    } finally {
      System.setProperty("os.name", osName);
      MacOSXProxyManager.command = tool;
    }
  }

  private String settings() throws Exception {
    StringBuilder all = new StringBuilder();
    for (String service : List.of("Wi-Fi", "USB LAN")) {
      for (String get : List.of("-getwebproxy", "-getsecurewebproxy", "-getsocksfirewallproxy", "-getproxybypassdomains")) {
        all.append(networksetup(get, service));
      }
    }
    return all.toString();
  }

  /**
   * Runs the stub with the same command prefix as the manager and merges stderr into stdout. It
   * reads all output before waiting, then returns the exit status followed by the output, so
   * callers check both in one string.
   */
  private String networksetup(String... args) throws IOException, InterruptedException {
    List<String> words = new ArrayList<>(MacOSXProxyManager.command);
    words.addAll(List.of(args));
    Process process = new ProcessBuilder(words).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    return process.waitFor() + output;
  }
}
