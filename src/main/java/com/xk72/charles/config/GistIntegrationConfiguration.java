/*
 * Plain settings for gist publishing: two flags that start true, a size limit that starts at one
 * megabyte, an authentication token, and an enterprise switch with its URL.
 */
package com.xk72.charles.config;

import java.net.URI;
import java.net.URISyntaxException;

public class GistIntegrationConfiguration implements Configuration {
  private boolean openGist = true;
  private boolean secret = true;
  /** The largest body published, in megabytes. */
  private int publishLimit = 1;
  private String authToken;
  private boolean enterpriseGitHub;
  private String enterpriseURL;

  /**
   * Parses with the URI constructor, so a malformed string throws URISyntaxException rather than
   * returning null, and a null argument throws NullPointerException.
   */
  public static URI toURI(String url) throws URISyntaxException {
    return new URI(url);
  }

  public boolean isOpenGist() {
    return openGist;
  }

  public void setOpenGist(boolean openGist) {
    this.openGist = openGist;
  }

  public boolean isSecret() {
    return secret;
  }

  public void setSecret(boolean secret) {
    this.secret = secret;
  }

  public int getPublishLimit() {
    return publishLimit;
  }

  /**
   * There is no range check, so a zero or negative limit is stored as given.
   */
  public void setPublishLimit(int publishLimit) {
    this.publishLimit = publishLimit;
  }

  public String getAuthToken() {
    return authToken;
  }

  public void setAuthToken(String authToken) {
    this.authToken = authToken;
  }

  public boolean isEnterpriseGitHub() {
    return enterpriseGitHub;
  }

  public void setEnterpriseGitHub(boolean enterpriseGitHub) {
    this.enterpriseGitHub = enterpriseGitHub;
  }

  public String getEnterpriseURL() {
    return enterpriseURL;
  }

  public void setEnterpriseURL(String enterpriseURL) {
    this.enterpriseURL = enterpriseURL;
  }
}
