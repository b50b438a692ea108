/*
 * Holds static controls for the proxy and its system and browser integrations. Configurations are
 * read and written as XML through XmlSerializer. Starting the proxy can switch on the Windows,
 * macOS and Firefox integrations that are set to start with it. restoreProxySettings undoes the
 * integrations and stops the proxy, and the shared integrationActive flag records whether there is
 * anything to undo.
 */
package com.xk72.charles;

import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.firefox.FirefoxProxyManager;
import com.xk72.charles.macosx.MacOSXProxyManager;
import com.xk72.charles.win32.WindowsProxyManager;
import com.xk72.util.XmlSerializer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.logging.Level;

public class ProxyControl {

  private CharlesContext context;

  private ProxyControl(CharlesContext context) {
    this.context = context;
  }

  public ProxyControl() {
  }

  // load a Charles configuration file
  public static CharlesConfiguration loadConfiguration(File path) {
    // The cast is inside the try, so a file holding another type is logged and returns null like
    // any other read error.
    try {
      return (CharlesConfiguration) XmlSerializer.read(path);
    } catch (FileNotFoundException e) {
      // A missing file returns null without logging, unlike the other failures.
      return null;
    } catch (Exception e) {
      CharlesContext.LOGGER.log(Level.WARNING, "Error loading charles XML configuration", e);
      return null;
    }
  }

  public static void saveConfiguration(CharlesConfiguration config, File file) throws IOException {
    // Write errors reach the caller.
    XmlSerializer.write(file, config);
  }

  /** Starts the proxy listener; with enableIntegrations, also points the system and browsers at it as set to at startup. */
  public static void startProxy(boolean enableIntegrations) {
    try {
      CharlesContext.getInstance().getProxyManager().start();
    } catch (IOException e) {
      // If start fails, the error is reported and no integration is enabled.
      CharlesContext.getInstance().error("Proxy", "The proxy could not be started: " + e.getMessage());
      return;
    }
    if (enableIntegrations) {
      enableAtStartup();
    }
  }

  public static void stopProxy() {
    CharlesContext.getInstance().getProxyManager().stop();
  }

  /** Reads the access control and external proxy settings again; the port is read when the proxy starts. */
  public static void reconfigureProxy() {
    CharlesContext.getInstance().getProxyManager().updateAccessControl();
    CharlesContext.getInstance().getProxyManager().updateExternalProxy();
  }

  /**
   * Set by each enable path, even one that passes no port, and cleared only by
   * restoreProxySettings. Restoring integrations depends on it, while stopping the proxy there
   * does not.
   */
  static boolean integrationActive;

  public static void enableAtStartup() {
    CharlesContext context = CharlesContext.getInstance();
    ProxyConfiguration cfg = context.getConfiguration().getProxyConfiguration();

    int httpPort = context.getProxyManager().getHttpPort();
    int socksPort = context.getProxyManager().getSocksPort();

    // A port of -1 means none; when both are -1, nothing is enabled and the flag is unchanged.
    if (httpPort != -1 || socksPort != -1) {

      integrationActive = true;

      if (cfg.getWindowsConfiguration().isEnableAtStartup()) {
        enableWindowsProxy();
      }
      if (cfg.getMacOSXConfiguration().isEnableAtStartup()) {
        enableMacOSXProxy();
      }
      if (cfg.getMozillaFirefoxConfiguration().isEnableAtStartup()) {
        // The startup path passes false for the profile warning.
        enableFirefoxProxy(false);
      }
    }
  }

  /**
   * Each integration is restored only if its manager reports it enabled, and the macOS manager is
   * checked for availability first. The proxy is stopped if running whether or not any integration
   * was active.
   */
  public static void restoreProxySettings() {
    if (integrationActive) {
      if (WindowsProxyManager.isEnabled()) {
        WindowsProxyManager.restore();
      }
      if (MacOSXProxyManager.isAvailable()) {
        if (MacOSXProxyManager.getInstance().isEnabled()) {
          MacOSXProxyManager.getInstance().restore();
        }
      }
      if (FirefoxProxyManager.isEnabled()) {
        FirefoxProxyManager.restore();
      }
      integrationActive = false;
    }

    CharlesContext ctx = CharlesContext.getInstance();
    if (ctx.getProxyManager().isRunning()) {
      ctx.getProxyManager().stop();
    }

  }

  /**
   * The Windows integration settings choose HTTP, SOCKS or both; an unchosen one is sent as -1.
   * For example, with only HTTP chosen and HTTP port 8888 it calls enable(8888, -1, bypass) and
   * returns true. The method returns false when the manager is unavailable or both ports are -1.
   */
  public static boolean enableWindowsProxy() {
    if (WindowsProxyManager.isAvailable()) {
      CharlesContext context = CharlesContext.getInstance();
      ProxyConfiguration proxyCfg = context.getConfiguration().getProxyConfiguration();
      ProxyConfiguration.IntegrationConfiguration integrationCfg = proxyCfg.getWindowsConfiguration();
      int httpPort = integrationCfg.isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
      int socksPort = integrationCfg.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;
      // The flag is set before enable, so restore will check this integration even if both ports
      // are -1.
      integrationActive = true;
      WindowsProxyManager.enable(httpPort, socksPort, proxyCfg.getBypassDomains());
      return socksPort != -1 || httpPort != -1;
    } else {
      return false;
    }
  }

  /**
   * Works like the Windows path but uses the macOS settings and the manager's singleton.
   */
  public static boolean enableMacOSXProxy() {
    if (MacOSXProxyManager.isAvailable()) {
      CharlesContext context = CharlesContext.getInstance();
      ProxyConfiguration proxyCfg = context.getConfiguration().getProxyConfiguration();
      ProxyConfiguration.IntegrationConfiguration integrationCfg = proxyCfg.getMacOSXConfiguration();
      int httpPort = integrationCfg.isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
      int socksPort = integrationCfg.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;
      integrationActive = true;
      MacOSXProxyManager.getInstance().enable(httpPort, socksPort, proxyCfg.getBypassDomains());
      return socksPort != -1 || httpPort != -1;
    } else {
      return false;
    }
  }

  /**
   * Unlike the Windows and macOS paths, this does not check availability first. It returns true
   * when at least one port is not -1.
   */
  public static boolean enableFirefoxProxy(boolean warnAboutProfiles) {
      CharlesContext context = CharlesContext.getInstance();
    ProxyConfiguration proxyCfg = context.getConfiguration().getProxyConfiguration();
    ProxyConfiguration.IntegrationConfiguration integrationCfg = proxyCfg.getMozillaFirefoxConfiguration();
    int httpPort = integrationCfg.isUseHTTP() ? context.getProxyManager().getHttpPort() : -1;
    int socksPort = integrationCfg.isUseSOCKS() ? context.getProxyManager().getSocksPort() : -1;
    integrationActive = true;
    FirefoxProxyManager.enable(httpPort, socksPort, proxyCfg.getBypassDomains(), warnAboutProfiles);
    return socksPort != -1 || httpPort != -1;
  }

}
