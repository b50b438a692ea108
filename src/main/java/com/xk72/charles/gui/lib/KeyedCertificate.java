package com.xk72.charles.gui.lib;

import java.security.Key;
import java.security.cert.Certificate;

/**
 * A certificate with its private key and its chain, as read from a PKCS#12 file.
 */
public class KeyedCertificate {
  private final Certificate certificate;
  private final Key key;
  private final Certificate[] certificateChain;

  public KeyedCertificate(Certificate certificate, Key key, Certificate[] certificateChain) {
    this.certificate = certificate;
    this.key = key;
    this.certificateChain = certificateChain;
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public Key getKey() {
    return key;
  }

  public Certificate[] getCertificateChain() {
    // The array itself is returned, not a copy, so callers share it with this object.
    return certificateChain;
  }
}
