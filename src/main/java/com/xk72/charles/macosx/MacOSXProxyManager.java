package com.xk72.charles.macosx;

import com.xk72.util.Commands;

import java.awt.Desktop;
import java.awt.desktop.AppHiddenEvent;
import java.awt.desktop.AppHiddenListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Points the web, secure web and SOCKS proxies of each network service at the proxy, and puts back what
 * was there, with the system's <code>networksetup</code> tool. Fires "proxyEnabled" when that state
 * changes, and tells visibility listeners when the application is hidden or shown.
 */
public final class MacOSXProxyManager {
  /**
   * The order matters: enable pairs these kinds by index with {httpPort, httpPort, socksPort}.
   */
  private static final String[] KINDS = {"webproxy", "securewebproxy", "socksfirewallproxy"};
  private static final String BYPASS = "proxybypassdomains";
  /**
   * Proxies count as pointing here only when their server is exactly this string. A server of
   * "localhost" is not recognised.
   */
  private static final String HOST = "127.0.0.1";
  private static final Logger LOGGER = Logger.getLogger("com.xk72.charles.macosx");
  private static MacOSXProxyManager instance;

  /** The tool and any words before its arguments; found on the PATH by default. */
  static List<String> command = List.of("networksetup");

  private final PropertyChangeSupport changes = new PropertyChangeSupport(this);
  private final List<MacOsVisibilityListener> visibilityListeners = new CopyOnWriteArrayList<>();
  /**
   * Written on the desktop event thread and read from any thread without the lock.
   */
  private volatile boolean applicationHidden;
  /** For each service, each proxy as it was before enable ({Enabled, Server, Port}) and the bypass domains. Null while not enabled. */
  private Map<String, Map<String, String[]>> saved;

  private MacOSXProxyManager() {
  }

  public static boolean isSupported() {
    // For example "Mac OS X" matches.
    return System.getProperty("os.name", "").startsWith("Mac");
  }

  public static boolean isAvailable() {
    try {
      // run returns null when the tool fails, so a tool that is missing or broken means not
      // available.
      return isSupported() && run("-listallnetworkservices") != null;
    } catch (IOException e) {
      return false;
    }
  }

  public static synchronized MacOSXProxyManager getInstance() {
    if (instance == null) {
      instance = new MacOSXProxyManager();
      // Without support for hide events, the listener is never added and isApplicationHidden stays
      // false.
      if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.APP_EVENT_HIDDEN)) {
        Desktop.getDesktop().addAppEventListener(instance.new HiddenListener());
      }
    }
    return instance;
  }

  /** Whether the proxy changed the settings and has not put them back yet. */
  public synchronized boolean isEnabled() {
    return saved != null;
  }

  /** Whether a proxy of some network service is on and points at the proxy. */
  public boolean isProxyEnabled() {
    // A read failure counts as not enabled. The method takes no lock, so it can run during enable
    // or restore.
    try {
      for (String service : services()) {
        for (String kind : KINDS) {
          String[] proxy = proxy(service, kind);
          if (proxy[0].equals("Yes") && proxy[1].equals(HOST)) {
            return true;
          }
        }
      }
    } catch (IOException e) {
      LOGGER.log(Level.FINE, "Could not read the macOS proxy", e);
    }
    return false;
  }

  public synchronized void enable(int httpPort, int socksPort, Collection<String> bypassDomains) {
    // When both ports are -1, nothing changes and no event fires.
    if (httpPort == -1 && socksPort == -1) {
      return;
    }
    // This is read before any change, so the event below compares before and after.
    boolean before = isProxyEnabled();
    try {
      List<String> services = services();
      // The snapshot is taken only on the first enable. A second enable keeps the original
      // settings, so restore returns to the state before any enable. The snapshot is stored only
      // once every service has been read.
      if (saved == null) {
        Map<String, Map<String, String[]>> state = new LinkedHashMap<>();
        for (String service : services) {
          Map<String, String[]> proxies = new LinkedHashMap<>();
          for (String kind : KINDS) {
            proxies.put(kind, proxy(service, kind));
          }
          String domains = check(run("-get" + BYPASS, service));
          // The tool prints a "There aren't any" sentence when the list is empty. That sentence is
          // stored as no domains, not as domain words.
          proxies.put(BYPASS, domains.startsWith("There aren't any") ? new String[0] : domains.trim().split("\\s+"));
          state.put(service, proxies);
        }
        saved = state;
      }
      int[] ports = {httpPort, httpPort, socksPort};
      for (String service : services) {
        for (int i = 0; i < KINDS.length; i++) {
          if (ports[i] != -1) {
            // The server and port are written only for kinds in use; the state below is always
            // written.
            check(run("-set" + KINDS[i], service, HOST, String.valueOf(ports[i])));
          }
          // A kind whose port is -1 is switched off.
          check(run("-set" + KINDS[i] + "state", service, ports[i] != -1 ? "on" : "off"));
        }
        setBypassDomains(service, bypassDomains.toArray(new String[0]));
      }
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not set the macOS proxy", e);
    }
    // PropertyChangeSupport fires only when the old and new values differ.
    changes.firePropertyChange("proxyEnabled", before, isProxyEnabled());
  }

  /** Puts back the settings as they were before enable. */
  public synchronized void restore() {
    if (saved == null) {
      return;
    }
    boolean before = isProxyEnabled();
    try {
      // Only services in the snapshot are restored; services added since enable are left alone.
      for (Map.Entry<String, Map<String, String[]>> service : saved.entrySet()) {
        for (String kind : KINDS) {
          String[] was = service.getValue().get(kind);
          // A proxy that had no server is written back as "" and port "0", the defaults of
          // proxy().
          check(run("-set" + kind, service.getKey(), was[1], was[2]));
          check(run("-set" + kind + "state", service.getKey(), was[0].equals("Yes") ? "on" : "off"));
        }
        setBypassDomains(service.getKey(), service.getValue().get(BYPASS));
      }
      // The snapshot is cleared only when every command succeeded; after a failure, a later
      // restore starts over.
      saved = null;
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not restore the macOS proxy", e);
    }
    changes.firePropertyChange("proxyEnabled", before, isProxyEnabled());
  }

  /** Restores what enable changed; proxies left pointing at the proxy by an earlier run are switched off. */
  public synchronized void disableProxy() {
    if (saved != null) {
      restore();
      return;
    }
    boolean before = isProxyEnabled();
    try {
      for (String service : services()) {
        for (String kind : KINDS) {
          // Without a snapshot, only the state of proxies on HOST is switched off. Their server
          // and port are left as they are.
          if (proxy(service, kind)[1].equals(HOST)) {
            check(run("-set" + kind + "state", service, "off"));
          }
        }
      }
    } catch (IOException e) {
      LOGGER.log(Level.WARNING, "Could not switch off the macOS proxy", e);
    }
    changes.firePropertyChange("proxyEnabled", before, isProxyEnabled());
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changes.addPropertyChangeListener(listener);
  }

  public boolean isApplicationHidden() {
    return applicationHidden;
  }

  /** The registration to hand to removeVisibilityListener is this manager. */
  public MacOSXProxyManager addVisibilityListener(MacOsVisibilityListener listener) {
    visibilityListeners.add(listener);
    return this;
  }

  /** Removes the listeners added through the registration. */
  public void removeVisibilityListener(MacOSXProxyManager registration) {
    registration.visibilityListeners.clear();
  }

  private void setBypassDomains(String service, String[] domains) throws IOException {
    List<String> args = new ArrayList<>(List.of("-set" + BYPASS, service));
    // networksetup takes the word "Empty" to clear the bypass list.
    args.addAll(domains.length == 0 ? List.of("Empty") : Arrays.asList(domains));
    check(run(args.toArray(new String[0])));
  }

  /** The enabled network services (the tool marks disabled ones with an asterisk). */
  private static List<String> services() throws IOException {
    List<String> services = new ArrayList<>();
    String[] lines = check(run("-listallnetworkservices")).split("\\R");
    for (int i = 1; i < lines.length; i++) {
      if (!lines[i].isEmpty() && !lines[i].startsWith("*")) {
        services.add(lines[i]);
      }
    }
    return services;
  }

  /** {Enabled, Server, Port} of one proxy of a service. */
  private static String[] proxy(String service, String kind) throws IOException {
    // These defaults stand for any line the tool does not print.
    String[] proxy = {"No", "", "0"};
    for (String line : check(run("-get" + kind, service)).split("\\R")) {
      // A line without ':' yields the whole line trimmed.
      String value = line.substring(line.indexOf(':') + 1).trim();
      // Matching on the line start keeps "Authenticated Proxy Enabled:" from overwriting the
      // Enabled value.
      if (line.startsWith("Enabled:")) {
        proxy[0] = value;
      } else if (line.startsWith("Server:")) {
        proxy[1] = value;
      } else if (line.startsWith("Port:")) {
        proxy[2] = value;
      }
    }
    return proxy;
  }

  private static String check(String output) throws IOException {
    if (output == null) {
      throw new IOException("networksetup failed");
    }
    return output;
  }

  private static String run(String... args) throws IOException {
    return Commands.run(command, StandardCharsets.UTF_8, args);
  }

  private final class HiddenListener implements AppHiddenListener {
    @Override
    public void appHidden(AppHiddenEvent e) {
      // The flag is set before the listeners run, so they see the new state.
      applicationHidden = true;
      // The copy-on-write list lets listeners be added or removed during this loop.
      for (MacOsVisibilityListener listener : visibilityListeners) {
        listener.applicationHidden();
      }
    }

    @Override
    public void appUnhidden(AppHiddenEvent e) {
      applicationHidden = false;
      for (MacOsVisibilityListener listener : visibilityListeners) {
        listener.applicationShown();
      }
    }
  }
}
