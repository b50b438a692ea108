package com.xk72.charles.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the proxy listens on, which SSL connections it decrypts, and how it sets itself as the proxy of the system
 * and of Mozilla Firefox.
 */
public class ProxyConfiguration implements Configuration {
  /**
   * Defaults are 8888 for HTTP and 8889 for SOCKS. SOCKS stays off until setSocksEnabled(true) is
   * called.
   */
  private int httpPort = 8888;
  private boolean socksEnabled;
  private int socksPort = 8889;
  private boolean decryptSSL;
  /** The locations whose SSL connections are decrypted when decryptSSL is on. */
  private LocationPatternConfiguration sslLocations = new LocationPatternConfiguration();
  /** The PKCS#12 file of the CA certificate that signs the decrypted connections; while null they are only tunnelled. */
  private String certificatePath;
  private String mozillaFirefoxProfilePath;
  /** The hosts the system and Firefox reach without the proxy. */
  private List<String> bypassDomains = new ArrayList<>();
  private IntegrationConfiguration windowsConfiguration = new IntegrationConfiguration();
  private IntegrationConfiguration macOSXConfiguration = new IntegrationConfiguration();
  private IntegrationConfiguration mozillaFirefoxConfiguration = new IntegrationConfiguration();

  public int getHttpPort() {
    return httpPort;
  }

  public void setHttpPort(int httpPort) {
    this.httpPort = httpPort;
  }

  public boolean isSocksEnabled() {
    return socksEnabled;
  }

  public void setSocksEnabled(boolean socksEnabled) {
    this.socksEnabled = socksEnabled;
  }

  public int getSocksPort() {
    return socksPort;
  }

  public void setSocksPort(int socksPort) {
    this.socksPort = socksPort;
  }

  public boolean isDecryptSSL() {
    return decryptSSL;
  }

  public void setDecryptSSL(boolean decryptSSL) {
    this.decryptSSL = decryptSSL;
  }

  /**
   * Returns the live object, not a copy, so changes made through it change this configuration.
   */
  public LocationPatternConfiguration getSSLLocations() {
    return sslLocations;
  }

  /**
   * Stores the object as given, with no copy and no null check, unlike setBypassDomains.
   */
  public void setSSLLocations(LocationPatternConfiguration sslLocations) {
    this.sslLocations = sslLocations;
  }

  public String getCertificatePath() {
    return certificatePath;
  }

  public void setCertificatePath(String certificatePath) {
    this.certificatePath = certificatePath;
  }

  /** The Firefox profiles directory, or one profile, that the Firefox integration changes; empty for the default place. */
  public String getMozillaFirefoxProfilePath() {
    return mozillaFirefoxProfilePath;
  }

  public void setMozillaFirefoxProfilePath(String mozillaFirefoxProfilePath) {
    this.mozillaFirefoxProfilePath = mozillaFirefoxProfilePath;
  }

  /**
   * The live list: adding to it or removing from it changes the configuration at once.
   */
  public List<String> getBypassDomains() {
    return bypassDomains;
  }

  public void setBypassDomains(List<String> bypassDomains) {
    // Copies the list, so later changes to the caller's list do not reach here. Null becomes an
    // empty list, so the getter never returns null.
    this.bypassDomains = bypassDomains == null ? new ArrayList<>() : new ArrayList<>(bypassDomains);
  }

  /**
   * There are no setters for the three integrations. Each object is made once and changed through
   * its own setters. By default HTTP is on and SOCKS is off.
   */
  public IntegrationConfiguration getWindowsConfiguration() {
    return windowsConfiguration;
  }

  public IntegrationConfiguration getMacOSXConfiguration() {
    return macOSXConfiguration;
  }

  public IntegrationConfiguration getMozillaFirefoxConfiguration() {
    return mozillaFirefoxConfiguration;
  }

  /** Whether the proxy sets itself as the proxy of one system or browser at start, and for which protocols. */
  public static class IntegrationConfiguration implements Serializable {
    private boolean enableAtStartup;
    private boolean useHTTP = true;
    private boolean useSOCKS;

    public boolean isEnableAtStartup() {
      return enableAtStartup;
    }

    public void setEnableAtStartup(boolean enableAtStartup) {
      this.enableAtStartup = enableAtStartup;
    }

    public boolean isUseHTTP() {
      return useHTTP;
    }

    public void setUseHTTP(boolean useHTTP) {
      this.useHTTP = useHTTP;
    }

    public boolean isUseSOCKS() {
      return useSOCKS;
    }

    public void setUseSOCKS(boolean useSOCKS) {
      this.useSOCKS = useSOCKS;
    }
  }
}
