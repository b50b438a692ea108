package com.xk72.charles.win32;

import com.xk72.util.Commands;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Points the current user's Internet Settings proxy at the proxy, and puts back what was there, with the
 * system's <code>reg</code> tool. Fires "enabled" when the system's proxy state changes.
 */
public final class WindowsProxyManager {
  private static final String KEY = "HKCU\\Software\\Microsoft\\Windows\\CurrentVersion\\Internet Settings";
  /**
   * Saved and put back in this order; enable writes ProxyEnable last, so the proxy is switched on
   * only after server and bypass list are set.
   */
  private static final String[] VALUES = {"ProxyEnable", "ProxyServer", "ProxyOverride"};
  private static final String HOST = "127.0.0.1";
  private static final Logger LOGGER = Logger.getLogger("com.xk72.charles.win32");
  private static final PropertyChangeSupport changes = new PropertyChangeSupport(WindowsProxyManager.class);

  /** The tool and any words before its arguments; found on the PATH by default. */
  static List<String> command = List.of("reg");

  /** Each value as it was before enable: {type, data}, or null where it was absent. Null while not enabled. */
  private static Map<String, String[]> saved;

  public static boolean isSupported() {
    return System.getProperty("os.name", "").startsWith("Windows");
  }

  public static boolean isAvailable() {
    try {
      // "/?" only prints usage, so it checks that the tool runs without changing anything.
      return isSupported() && run("/?") != null;
    } catch (IOException e) {
      return false;
    }
  }

  /** Whether the proxy changed the settings and has not put them back yet. */
  public static synchronized boolean isEnabled() {
    return saved != null;
  }

  /** Whether the system proxy is on and points at the proxy. */
  public static boolean isProxyEnabled() {
    try {
      String[] enable = query("ProxyEnable");
      String[] server = query("ProxyServer");
      return enable != null && Long.decode(enable[1]) != 0 && server != null && server[1].contains(HOST + ":");
    } catch (IOException | NumberFormatException e) {
      return false;
    }
  }

  public static synchronized void enable(int httpPort, int socksPort, Collection<String> bypassDomains) {
    // -1 means no port; with neither port nothing changes and no event is fired.
    if (httpPort == -1 && socksPort == -1) {
      return;
    }
    boolean before = isProxyEnabled();
    try {
      // The earlier settings are captured only on the first enable, so a second enable does not
      // save the proxy's own values as the originals.
      if (saved == null) {
        Map<String, String[]> values = new LinkedHashMap<>();
        for (String name : VALUES) {
          values.put(name, query(name));
        }
        saved = values;
      }
      List<String> servers = new ArrayList<>();
      if (httpPort != -1) {
        servers.add("http=" + HOST + ":" + httpPort);
        servers.add("https=" + HOST + ":" + httpPort);
      }
      if (socksPort != -1) {
        servers.add("socks=" + HOST + ":" + socksPort);
      }
      add("ProxyServer", "REG_SZ", String.join(";", servers));
      // Bypass entries are joined with ";", e.g. localhost and *.local give "localhost;*.local";
      // an empty collection gives "".
      add("ProxyOverride", "REG_SZ", String.join(";", bypassDomains));
      add("ProxyEnable", "REG_DWORD", "1");
    } catch (IOException e) {
      // saved stays set after a partial failure, so restore can still put back the original
      // values.
      LOGGER.log(Level.WARNING, "Could not set the Windows proxy", e);
    }
    // PropertyChangeSupport fires nothing when the old and new state are equal.
    changes.firePropertyChange("enabled", before, isProxyEnabled());
  }

  /** Puts back the settings as they were before enable. */
  public static synchronized void restore() {
    if (saved == null) {
      return;
    }
    boolean before = isProxyEnabled();
    try {
      for (Map.Entry<String, String[]> value : saved.entrySet()) {
        String[] was = value.getValue();
        if (was == null) {
          // A value absent before enable is deleted, and only if present now, so a value still
          // absent needs no delete.
          if (query(value.getKey()) != null && run("delete", KEY, "/v", value.getKey(), "/f") == null) {
            throw new IOException("reg delete " + value.getKey() + " failed");
          }
        } else {
          // DWORD data is read in its 0x form and written back in decimal, e.g. 0x1 becomes 1.
          add(value.getKey(), was[0], was[0].equals("REG_DWORD") ? String.valueOf(Long.decode(was[1])) : was[1]);
        }
      }
      // Cleared only after every value is back; on failure the saved values stay for another
      // restore.
      saved = null;
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not restore the Windows proxy", e);
    }
    changes.firePropertyChange("enabled", before, isProxyEnabled());
  }

  /** Restores what enable changed; a proxy setting left from an earlier run is switched off. */
  public static synchronized void disableProxy() {
    if (saved != null) {
      restore();
    } else if (isProxyEnabled()) {
      try {
        // With no saved settings, only ProxyEnable is switched off; the server and bypass values
        // are left as found.
        add("ProxyEnable", "REG_DWORD", "0");
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, "Could not switch off the Windows proxy", e);
      }
      changes.firePropertyChange("enabled", true, isProxyEnabled());
    }
  }

  public static void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  /** {type, data} of a value of the Internet Settings key, or null where it is absent. */
  private static String[] query(String name) throws IOException {
    String output = run("query", KEY, "/v", name);
    // Reads a line such as "    ProxyEnable    REG_DWORD    0x1" as {"REG_DWORD", "0x1"}; a value
    // with no data gives "".
    Matcher m = output == null ? null : Pattern.compile("^\\s+" + Pattern.quote(name) + "\\s+(REG_\\w+)[ \\t]*(.*?)\\s*$", Pattern.MULTILINE).matcher(output);
    return m != null && m.find() ? new String[] {m.group(1), m.group(2)} : null;
  }

  private static void add(String name, String type, String data) throws IOException {
    // A null result from run is taken as failure.
    if (run("add", KEY, "/v", name, "/t", type, "/d", data, "/f") == null) {
      throw new IOException("reg add " + name + " failed");
    }
  }

  private static String run(String... args) throws IOException {
    // The tool's output is decoded with the platform default charset.
    return Commands.run(command, Charset.defaultCharset(), args);
  }
}
