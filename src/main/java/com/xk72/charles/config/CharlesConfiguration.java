/*
 * Gathers every settings section into one serializable object. Each field starts as that section's
 * default instance, so a new configuration is complete without any setter being called. Callers
 * reach a section through its getter and edit that object in place, or swap the whole section
 * through its setter, which stores the passed object as is. The tool and registration sections can
 * only be edited in place, since they have no setters. The validator address is the one plain
 * value held here rather than in a section.
 */
package com.xk72.charles.config;

/**
 * All the settings, saved as one file. A fresh configuration holds every section with its defaults.
 */
public class CharlesConfiguration implements Configuration {
  /**
   * Each section type implements Configuration, which extends Serializable, and none of these
   * fields is transient, so all sections go with this object when it is serialized.
   */
  private AccessControlConfiguration accessControlConfiguration = new AccessControlConfiguration();
  private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration = new ClientSSLCertificatesConfiguration();
  private ExternalProxyConfiguration externalProxyConfiguration = new ExternalProxyConfiguration();
  private FocusConfiguration focusConfiguration = new FocusConfiguration();
  private GistIntegrationConfiguration gistIntegrationConfiguration = new GistIntegrationConfiguration();
  private ProtobufConfiguration protobufConfiguration = new ProtobufConfiguration();
  private ProxyConfiguration proxyConfiguration = new ProxyConfiguration();
  private RecordingConfiguration recordingConfiguration = new RecordingConfiguration();
  private RemoteControlConfiguration remoteControlConfiguration = new RemoteControlConfiguration();
  private StartupConfiguration startupConfiguration = new StartupConfiguration();
  private ThrottlingConfiguration throttlingConfiguration = new ThrottlingConfiguration();
  private UserInterfaceConfiguration userInterfaceConfiguration = new UserInterfaceConfiguration();
  private ToolConfiguration toolConfiguration = new ToolConfiguration();
  private RegistrationConfiguration registrationConfiguration = new RegistrationConfiguration();
  /** Where Validate sends each response: a markup checker answering like the public one with out=json (stubs/validator_server.py). */
  private String validatorURL = "http://127.0.0.1:8766/check";

  /**
   * Returns the section object itself, so a change to its address list made through getIpRanges is
   * at once a change to this configuration.
   */
  public AccessControlConfiguration getAccessControlConfiguration() {
    return accessControlConfiguration;
  }

  /**
   * Keeps the passed object, not a copy; code still holding the object the getter returned earlier
   * goes on editing the replaced section.
   */
  public void setAccessControlConfiguration(AccessControlConfiguration accessControlConfiguration) {
    this.accessControlConfiguration = accessControlConfiguration;
  }

  public ClientSSLCertificatesConfiguration getClientSSLCertificatesConfiguration() {
    return clientSSLCertificatesConfiguration;
  }

  public void setClientSSLCertificatesConfiguration(ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration) {
    this.clientSSLCertificatesConfiguration = clientSSLCertificatesConfiguration;
  }

  public ExternalProxyConfiguration getExternalProxyConfiguration() {
    return externalProxyConfiguration;
  }

  /**
   * Property listeners added to the previous section stay on it, so they hear nothing from the new
   * one once it is set here.
   */
  public void setExternalProxyConfiguration(ExternalProxyConfiguration externalProxyConfiguration) {
    this.externalProxyConfiguration = externalProxyConfiguration;
  }

  public FocusConfiguration getFocusConfiguration() {
    return focusConfiguration;
  }

  public void setFocusConfiguration(FocusConfiguration focusConfiguration) {
    this.focusConfiguration = focusConfiguration;
  }

  public GistIntegrationConfiguration getGistIntegrationConfiguration() {
    return gistIntegrationConfiguration;
  }

  public void setGistIntegrationConfiguration(GistIntegrationConfiguration gistIntegrationConfiguration) {
    this.gistIntegrationConfiguration = gistIntegrationConfiguration;
  }

  public ProtobufConfiguration getProtobufConfiguration() {
    return protobufConfiguration;
  }

  public void setProtobufConfiguration(ProtobufConfiguration protobufConfiguration) {
    this.protobufConfiguration = protobufConfiguration;
  }

  /**
   * The proxy section holds, among others, the decryptSSL switch, the SSL locations and the CA
   * certificate path that SSL proxying reads.
   */
  public ProxyConfiguration getProxyConfiguration() {
    return proxyConfiguration;
  }

  public void setProxyConfiguration(ProxyConfiguration proxyConfiguration) {
    this.proxyConfiguration = proxyConfiguration;
  }

  public RecordingConfiguration getRecordingConfiguration() {
    return recordingConfiguration;
  }

  public void setRecordingConfiguration(RecordingConfiguration recordingConfiguration) {
    this.recordingConfiguration = recordingConfiguration;
  }

  public RemoteControlConfiguration getRemoteControlConfiguration() {
    return remoteControlConfiguration;
  }

  public void setRemoteControlConfiguration(RemoteControlConfiguration remoteControlConfiguration) {
    this.remoteControlConfiguration = remoteControlConfiguration;
  }

  public StartupConfiguration getStartupConfiguration() {
    return startupConfiguration;
  }

  public void setStartupConfiguration(StartupConfiguration startupConfiguration) {
    this.startupConfiguration = startupConfiguration;
  }

  public ThrottlingConfiguration getThrottlingConfiguration() {
    return throttlingConfiguration;
  }

  public void setThrottlingConfiguration(ThrottlingConfiguration throttlingConfiguration) {
    this.throttlingConfiguration = throttlingConfiguration;
  }

  public UserInterfaceConfiguration getUserInterfaceConfiguration() {
    return userInterfaceConfiguration;
  }

  public void setUserInterfaceConfiguration(UserInterfaceConfiguration userInterfaceConfiguration) {
    this.userInterfaceConfiguration = userInterfaceConfiguration;
  }

  /**
   * There is no matching setter, so the tool section created with this object stays in place and
   * is changed only through its own methods.
   */
  public ToolConfiguration getToolConfiguration() {
    return toolConfiguration;
  }

  /**
   * As with tools, there is no setter, so edits go through the returned object.
   */
  public RegistrationConfiguration getRegistrationConfiguration() {
    return registrationConfiguration;
  }

  public String getValidatorURL() {
    return validatorURL;
  }

  /**
   * Stores the string unchecked; null or a malformed address is kept as given.
   */
  public void setValidatorURL(String validatorURL) {
    this.validatorURL = validatorURL;
  }
}
