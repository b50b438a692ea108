/*
 * On the first enable, records the bytes of the profile's user.js and prefs.js, then rewrites
 * user.js with a user_pref line for each name in PREFS, pointing at the local host. The static
 * profile field ties the calls together: enable sets it, restore clears it, disableProxy hands
 * over to restore while it is set, and isProxyEnabled checks that profile before searching for
 * one. enable, restore and disableProxy are synchronized on the class. Each fires "enabled" with
 * before and after values from isProxyEnabled; PropertyChangeSupport drops events whose old and
 * new values are equal.
 */
package com.xk72.charles.firefox;

import com.xk72.charles.CharlesContext;
import java.awt.GraphicsEnvironment;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

/**
 * Points the default Firefox profile at the proxy by writing its proxy preferences into the profile's
 * user.js, and puts the profile back as it was. Fires "enabled" when the profile's proxy state changes.
 */
public final class FirefoxProxyManager {
  private static final String HOST = "127.0.0.1";
  private static final List<String> PREFS = List.of("network.proxy.type", "network.proxy.http", "network.proxy.http_port",
      "network.proxy.ssl", "network.proxy.ssl_port", "network.proxy.socks", "network.proxy.socks_port", "network.proxy.no_proxies_on");
  /**
   * Group 1 is the preference name and group 2 is the raw value up to the first ");", with any
   * quotes kept. For example, user_pref("network.proxy.type", 1); gives network.proxy.type and 1.
   */
  private static final Pattern PREF = Pattern.compile("^\\s*user_pref\\(\"([^\"]+)\",\\s*(.*?)\\);");
  private static final Logger LOGGER = Logger.getLogger("com.xk72.charles.firefox");
  /**
   * The class object is the event source, because every member is static.
   */
  private static final PropertyChangeSupport changes = new PropertyChangeSupport(FirefoxProxyManager.class);

  /** The profile that enable changed, null while not enabled, and its user.js and prefs.js as they were (null where absent). */
  private static File profile;
  private static byte[] savedUser;
  private static byte[] savedPrefs;

  /** Whether the proxy changed a profile and has not put it back yet. */
  public static synchronized boolean isEnabled() {
    return profile != null;
  }

  /** Whether the profile's user.js points Firefox at the proxy. */
  public static synchronized boolean isProxyEnabled() {
    // While enabled, the recorded profile is checked; otherwise the default profile is found
    // again, with warnings off.
    File dir = profile != null ? profile : findProfile(false);
    try {
      Map<String, String> prefs = new HashMap<>();
      // With no profile or no user.js the list is empty, the map stays empty and the result is
      // false.
      for (String line : lines(dir == null ? null : read(new File(dir, "user.js")))) {
        Matcher m = PREF.matcher(line);
        if (m.find()) {
          // When a name appears on more than one line, the later line replaces the earlier one in
          // the map.
          prefs.put(m.group(1), m.group(2));
        }
      }
      return "1".equals(prefs.get("network.proxy.type"))
          && (quote(HOST).equals(prefs.get("network.proxy.http")) || quote(HOST).equals(prefs.get("network.proxy.socks")));
    } catch (IOException e) {
      return false;
    }
  }

  public static synchronized void enable(int httpPort, int socksPort, Collection<String> bypassDomains, boolean warnAboutProfiles) {
    File dir = profile != null ? profile : findProfile(warnAboutProfiles);
    // Nothing is written when no profile is found or when both ports are -1.
    if (dir == null || (httpPort == -1 && socksPort == -1)) {
      return;
    }
    boolean before = isProxyEnabled();
    try {
      // Only the first enable takes the snapshot. A later enable keeps it, so restore returns to
      // the files as they were before any enable.
      if (profile == null) {
        savedUser = read(new File(dir, "user.js"));
        savedPrefs = read(new File(dir, "prefs.js"));
        profile = dir;
      }
      String http = quote(httpPort != -1 ? HOST : "");
      String socks = quote(socksPort != -1 ? HOST : "");
      String[] values = {"1", http, port(httpPort), http, port(httpPort), socks, port(socksPort), quote(String.join(", ", bypassDomains))};
      // The new file is built from the saved user.js, not the current one, with its old proxy
      // lines removed. Repeated enables therefore replace the proxy lines instead of adding more.
      List<String> lines = withoutProxyPrefs(savedUser);
      for (int i = 0; i < values.length; i++) {
        lines.add("user_pref(\"" + PREFS.get(i) + "\", " + values[i] + ");");
      }
      write(new File(dir, "user.js"), lines);
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not set the Firefox proxy", e);
    }
    // If the write failed, the profile stays recorded and the event reports the file as it now is.
    changes.firePropertyChange("enabled", before, isProxyEnabled());
  }

  /** Puts user.js back as it was; where Firefox has since rewritten prefs.js, puts back its proxy preferences. */
  public static synchronized void restore() {
    if (profile == null) {
      return;
    }
    boolean before = isProxyEnabled();
    try {
      File user = new File(profile, "user.js");
      // A user.js that did not exist before enable is deleted, not left empty.
      if (savedUser == null) {
        Files.deleteIfExists(user.toPath());
      } else {
        Files.write(user.toPath(), savedUser);
      }
      File prefs = new File(profile, "prefs.js");
      byte[] now = read(prefs);
      // prefs.js is changed only when it differs from the snapshot: its proxy lines are replaced
      // by the saved ones and its other lines are kept. If prefs.js did not exist at enable, the
      // saved lines are empty and its proxy lines are simply removed.
      if (now != null && !Arrays.equals(now, savedPrefs)) {
        List<String> lines = withoutProxyPrefs(now);
        for (String line : lines(savedPrefs)) {
          if (isProxyPref(line)) {
            lines.add(line);
          }
        }
        write(prefs, lines);
      }
      // The snapshot is cleared only after both files are written. On an IOException the profile
      // stays set, so restore can run again.
      profile = null;
      savedUser = savedPrefs = null;
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not restore the Firefox profile", e);
    }
    changes.firePropertyChange("enabled", before, isProxyEnabled());
  }

  /** Restores what enable changed; proxy preferences left by an earlier run are removed from the profile. */
  public static synchronized void disableProxy() {
    // When this process made the change, restore returns the snapshot.
    if (profile != null) {
      restore();
      return;
    }
    File dir = findProfile(false);
    // With no snapshot, and only if user.js points at the proxy, every PREFS line is removed from
    // both files, whatever its value.
    if (dir != null && isProxyEnabled()) {
      try {
        for (File file : new File[] {new File(dir, "user.js"), new File(dir, "prefs.js")}) {
          if (file.isFile()) {
            write(file, withoutProxyPrefs(read(file)));
          }
        }
      } catch (IOException e) {
        LOGGER.log(Level.WARNING, "Could not remove the Firefox proxy", e);
      }
      // The old value is true because isProxyEnabled was just true.
      changes.firePropertyChange("enabled", true, isProxyEnabled());
    }
  }

  public static void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  /** The profile Firefox starts with: the install's default in profiles.ini, else the one marked Default=1, else the first. */
  private static File findProfile(boolean warn) {
    // The Firefox directory is APPDATA/Mozilla/Firefox on Windows, Library/Application
    // Support/Firefox under the home directory on Mac, and .mozilla/firefox under the home
    // directory elsewhere.
    String os = System.getProperty("os.name", "");
    File dir = os.startsWith("Windows") ? new File(System.getenv("APPDATA"), "Mozilla/Firefox")
        : new File(System.getProperty("user.home"), os.startsWith("Mac") ? "Library/Application Support/Firefox" : ".mozilla/firefox");
    CharlesContext context = CharlesContext.getInstance();
    String configured = context == null ? null : context.getConfiguration().getProxyConfiguration().getMozillaFirefoxProfilePath();
    // A configured directory is used as it is only if it is itself a profile: it has prefs.js and
    // no profiles.ini. Otherwise it is searched as the Firefox root.
    if (configured != null && configured.trim().length() > 0) {
      dir = new File(configured.trim());
      if (new File(dir, "prefs.js").isFile() && !new File(dir, "profiles.ini").isFile()) {
        return dir;
      }
    }
    List<String> paths = new ArrayList<>();
    String install = null;
    String marked = null;
    try {
      List<String> lines = lines(read(new File(dir, "profiles.ini")));
      // An extra section header ends the last section, so its profile is recorded by the same code
      // that ends every other section.
      lines.add("[");
      String section = "";
      String path = null;
      boolean isDefault = false;
      for (String line : lines) {
        if (line.startsWith("[")) {
          // Only [Profile...] sections that have a Path= line become candidates; a Default=1 line
          // in such a section makes it the marked one.
          if (section.startsWith("[Profile") && path != null) {
            paths.add(path);
            marked = isDefault ? path : marked;
          }
          section = line;
          path = null;
          isDefault = false;
        } else if (section.startsWith("[Install") && line.startsWith("Default=")) {
          // In [Install...] sections the last Default= line wins; substring(8) drops the
          // "Default=" prefix.
          install = line.substring(8);
        } else if (line.startsWith("Path=")) {
          // Path= lines are taken in any section, but only a Profile section's path is kept when
          // the section ends.
          path = line.substring(5);
        } else if (line.equals("Default=1")) {
          isDefault = true;
        }
      }
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not read the Firefox profiles", e);
    }
    // The install default comes first, then the Default=1 profile, then the first profile listed;
    // with none of these the result is null.
    String chosen = install != null ? install : marked != null ? marked : paths.isEmpty() ? null : paths.get(0);
    // A relative path resolves against the Firefox directory; for example, Profiles/abc.default
    // becomes that directory's Profiles/abc.default.
    File found = chosen == null ? null : new File(chosen).isAbsolute() ? new File(chosen) : new File(dir, chosen);
    if (found == null || !found.isDirectory()) {
      warn(warn, "No Firefox profile was found in " + dir);
      return null;
    }
    // This counts the Profile sections in profiles.ini, not the directories on disk.
    if (paths.size() > 1) {
      warn(warn, "Firefox has several profiles; only the default profile, " + found.getName() + ", uses the proxy.");
    }
    return found;
  }

  private static void warn(boolean warn, String message) {
    if (warn) {
      LOGGER.warning(message);
      // The message is logged whenever warn is true; the dialog appears only when a display is
      // available.
      if (!GraphicsEnvironment.isHeadless()) {
        JOptionPane.showMessageDialog(null, message, "Mozilla Firefox Proxy", JOptionPane.WARNING_MESSAGE);
      }
    }
  }

  private static boolean isProxyPref(String line) {
    Matcher m = PREF.matcher(line);
    return m.find() && PREFS.contains(m.group(1));
  }

  private static List<String> withoutProxyPrefs(byte[] content) {
    List<String> lines = lines(content);
    lines.removeIf(FirefoxProxyManager::isProxyPref);
    return lines;
  }

  private static List<String> lines(byte[] content) {
    // \R matches every line-break form, so CRLF files split the same way as LF files. The list is
    // mutable because callers add and remove lines.
    return content == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(new String(content, StandardCharsets.UTF_8).split("\\R")));
  }

  private static void write(File file, List<String> lines) throws IOException {
    // Lines are joined with "\n" and end with one, so a file read with CRLF is written back with
    // LF.
    Files.write(file.toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8));
  }

  /** The file's bytes, or null where it is absent. */
  private static byte[] read(File file) throws IOException {
    // A missing path, or one that is not a regular file, gives null instead of an exception.
    return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
  }

  private static String quote(String value) {
    // Backslashes are escaped before quotes, so the backslashes added for quotes are not doubled.
    // For example, a"b becomes "a\"b".
    return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
  }

  private static String port(int port) {
    // A port of -1 is written as 0, so the port preference always holds a number.
    return String.valueOf(port != -1 ? port : 0);
  }
}
