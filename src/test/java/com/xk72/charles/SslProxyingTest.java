/*
 * Checks that SslProxying.isDecrypted says yes only when SSL decryption is on, a CA keystore path
 * is set and its password is cached, and an enabled SSL location matches the host and port. A
 * PKCS12 CA is first made with the running JDK's keytool in a temporary folder.
 */
package com.xk72.charles;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.config.ProxyConfiguration;
import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SslProxyingTest {

  @Test
  void decryptsAConnectOnlyToAnEnabledLocationsHostAndPortWithACa(@TempDir Path dir) throws Exception {
    Path ca = dir.resolve("ca.p12");
    // keytool is taken from java.home, so the test does not depend on PATH; "bc:c" marks the key
    // as a CA, and "secret" must match the password cached later.
    Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair", "-alias", "ca",
        "-keyalg", "EC", "-dname", "CN=Test CA", "-ext", "bc:c", "-storetype", "PKCS12", "-keystore", ca.toString(),
        "-storepass", "secret", "-keypass", "secret").inheritIO().start();
    // A non-zero exit would leave no keystore, and the later checks would then fail for the wrong
    // reason.
    assertEquals(0, keytool.waitFor());
    PKCS12CertificateLoader loader = CharlesContext.testInstance().getPCKS12CertificateLoader();
    ProxyConfiguration cfg = new ProxyConfiguration();
    cfg.setDecryptSSL(true);
    cfg.getSSLLocations().add(new DefaultLocationMatch(new Location("https://secure.example:443/account/*")));
    DefaultLocationMatch off = new DefaultLocationMatch(new Location("https://off.example"));
    off.setEnabled(false);
    cfg.getSSLLocations().add(off);
    SslProxying ssl = new SslProxying();
    assertFalse(ssl.isDecrypted(cfg, "secure.example", 443), "no CA set");
    cfg.setCertificatePath(ca.toString());
    // The path is set but no password is cached yet, so the check still fails.
    assertFalse(new SslProxying().isDecrypted(cfg, "secure.example", 443), "without a window no password is asked for");
    loader.cachePassword(ca.toFile(), "secret".toCharArray());
    assertTrue(ssl.isDecrypted(cfg, "secure.example", 443), "a location's path is not known at the CONNECT");
    // Port -1 is expected to match the location's 443.
    assertTrue(ssl.isDecrypted(cfg, "secure.example", -1));
    assertFalse(ssl.isDecrypted(cfg, "secure.example", 8443));
    // The disabled location is skipped even though host and port match.
    assertFalse(ssl.isDecrypted(cfg, "off.example", 443));
    assertFalse(ssl.isDecrypted(cfg, "other.example", 443));
    cfg.setDecryptSSL(false);
    assertFalse(ssl.isDecrypted(cfg, "secure.example", 443));
  }
}
