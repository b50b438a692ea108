/*
 * Runs the system proxy manager against a stub reg script that keeps registry state in a temporary
 * file, so enable and restore can be checked on any OS. The command list and os.name are
 * process-wide statics, so both are replaced here and put back in finally. The round trip records
 * the settings, enables the proxy with HTTP and SOCKS ports and bypass names, and expects restore
 * to give back identical query output.
 */
package com.xk72.charles.win32;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowsProxyManagerTest {
  private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";

  @TempDir
  Path dir;

  @Test
  void enableThenRestoreGivesBackTheRecordedSettings() throws Exception {
    String osName = System.getProperty("os.name");
    ProcessBuilder.Redirect.DISCARD.file(); // its file is fixed by the os.name in force when first used
    List<String> tool = WindowsProxyManager.command;
    // env passes REG_STATE to the stub, which is looked up at stubs/reg under the working
    // directory.
    WindowsProxyManager.command = List.of("env", "REG_STATE=" + dir.resolve("reg.state"), Path.of("stubs/reg").toAbsolutePath().toString());
    try {
      // Seeds a prior state for restore to return to.
      reg("add", KEY, "/v", "ProxyEnable", "/t", "REG_DWORD", "/d", "0", "/f");
      reg("add", KEY, "/v", "ProxyServer", "/t", "REG_SZ", "/d", "other.example:3128", "/f");
      // Set after seeding, so only the manager's own checks see a Windows name.
      System.setProperty("os.name", "Windows 10");
      String before = settings();
      assertTrue(WindowsProxyManager.isAvailable());

      WindowsProxyManager.enable(8888, 8889, List.of("localhost", "*.local"));
      assertTrue(WindowsProxyManager.isEnabled() && WindowsProxyManager.isProxyEnabled());
      // HTTP and HTTPS both use the first port and SOCKS the second, all on 127.0.0.1.
      assertTrue(settings().contains("http=127.0.0.1:8888;https=127.0.0.1:8888;socks=127.0.0.1:8889"), settings());
      // Bypass names are joined with semicolons.
      assertTrue(settings().contains("localhost;*.local"), settings());

      WindowsProxyManager.restore();
      assertFalse(WindowsProxyManager.isEnabled() || WindowsProxyManager.isProxyEnabled());
      assertEquals(before, settings());

      System.setProperty("os.name", "Linux");
      // Support follows os.name as it is when asked, so the Linux value turns both checks false.
      assertFalse(WindowsProxyManager.isSupported() || WindowsProxyManager.isAvailable());
    } finally {
      System.setProperty("os.name", osName);
      WindowsProxyManager.command = tool;
    }
  }

  private String settings() throws Exception {
    return reg("query", KEY, "/v", "ProxyEnable") + reg("query", KEY, "/v", "ProxyServer") + reg("query", KEY, "/v", "ProxyOverride");
  }

  private String reg(String... args) throws IOException, InterruptedException {
    List<String> words = new java.util.ArrayList<>(WindowsProxyManager.command);
    words.addAll(List.of(args));
    Process process = new ProcessBuilder(words).redirectErrorStream(true).start();
    String output = new String(process.getInputStream().readAllBytes());
    // The exit code is put before the output, so a failing query also changes the compared string.
    return process.waitFor() + output;
  }
}
