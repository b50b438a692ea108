/*
 * Holds the client certificate entries, each pairing a location with a PKCS#12 file path. The
 * setter copies the list it is given, while the getter returns the live list, so adds and removes
 * made through it change this configuration directly.
 */
package com.xk72.charles.config;

import com.xk72.net.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The client certificates the proxy presents to the hosts that ask for one.
 */
public class ClientSSLCertificatesConfiguration implements Configuration {
  private List<ClientSSLCertificate> certificates = new ArrayList<>();

  public List<ClientSSLCertificate> getCertificates() {
    return certificates;
  }

  public void setCertificates(List<ClientSSLCertificate> certificates) {
    // Copies only the list; the entries inside it stay shared with the caller.
    this.certificates = new ArrayList<>(certificates);
  }

  /** A PKCS#12 file to present to the hosts at a location. */
  public static class ClientSSLCertificate implements Serializable, Cloneable {
    private Location location;
    private String certificatePath;

    public Location getLocation() {
      return location;
    }

    public void setLocation(Location location) {
      this.location = location;
    }

    public String getCertificatePath() {
      return certificatePath;
    }

    public void setCertificatePath(String certificatePath) {
      this.certificatePath = certificatePath;
    }

    @Override
    public ClientSSLCertificate clone() {
      try {
        // Shallow copy: the clone refers to the same Location object as the original.
        return (ClientSSLCertificate) super.clone();
      } catch (CloneNotSupportedException e) {
        // Cannot happen, since the class implements Cloneable.
        throw new IllegalStateException(e);
      }
    }
  }
}
