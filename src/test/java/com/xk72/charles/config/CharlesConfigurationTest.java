/*
 * Writes a CharlesConfiguration to a file with XmlSerializer, reads it back and checks that values
 * set in the proxy, external proxy, throttling, recording, access control, user interface and
 * startup sections survive. The second test checks that a configuration made by reading the file
 * still sends property-change events to listeners added afterwards.
 */
package com.xk72.charles.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.xk72.charles.lib.DefaultLocationMatch;
import com.xk72.net.Location;
import com.xk72.proxy.ProxyConfiguration2;
import com.xk72.util.XmlSerializer;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CharlesConfigurationTest
{
  @Test
  void settingsChangedInSeveralSectionsReadBackFromTheFile(@TempDir Path dir) throws Exception
  {
    CharlesConfiguration config = new CharlesConfiguration();
    config.getProxyConfiguration().setHttpPort(9999);
    config.getProxyConfiguration().setDecryptSSL(true);
    config.getProxyConfiguration().getSSLLocations().add(new DefaultLocationMatch(new Location("secure.example:443")));
    config.getProxyConfiguration().getMozillaFirefoxConfiguration().setEnableAtStartup(true);
    // The edited object is handed back through setConfiguration before writing, so the file
    // reflects it either way.
    ProxyConfiguration2 http = config.getExternalProxyConfiguration().getConfiguration("http").getMutable();
    http.setHost("upstream.example");
    http.setPort(3128);
    config.getExternalProxyConfiguration().setConfiguration("http", http);
    ThrottlingConfiguration.ThrottleHost host = new ThrottlingConfiguration.ThrottleHost();
    host.setLocation(new Location("slow.example"));
    host.setThrottle(ThrottlingConfiguration.PERMANENT_PRESETS[1]);
    // setList replaces the host list with a single entry, which is why get(0) is used on the read
    // side.
    config.getThrottlingConfiguration().getHosts().setList(List.of(host));
    config.getRecordingConfiguration().getIgnoreHosts().add(new DefaultLocationMatch(new Location("noise.example")));
    config.getAccessControlConfiguration().setIpRanges(List.of("192.168.2.0/24"));
    config.getUserInterfaceConfiguration().setSessionNavSequenceLayout(0);
    // A keyed int property; it is read back with default 0, so a key lost in the file would show
    // 0, not 50.
    config.getUserInterfaceConfiguration().setIntProperty("sequence.maxTransactions", 50);
    config.getUserInterfaceConfiguration().getWarningsSeen().add("clear");
    config.getStartupConfiguration().setThrottling(true);

    File file = dir.resolve("settings.xml").toFile();
    XmlSerializer.write(file, config);
    // read returns an untyped object, so the cast is needed and would fail if the file held
    // another type.
    CharlesConfiguration read = (CharlesConfiguration) XmlSerializer.read(file);

    assertEquals(9999, read.getProxyConfiguration().getHttpPort());
    assertTrue(read.getProxyConfiguration().isDecryptSSL());
    // A new instance is used, so this only passes if DefaultLocationMatch compares by value.
    assertTrue(read.getProxyConfiguration().getSSLLocations().contains(new DefaultLocationMatch(new Location("secure.example:443"))));
    assertTrue(read.getProxyConfiguration().getMozillaFirefoxConfiguration().isEnableAtStartup());
    assertEquals("upstream.example", read.getExternalProxyConfiguration().getConfiguration("http").getHost());
    assertEquals(3128, read.getExternalProxyConfiguration().getConfiguration("http").getPort());
    // "socks" was never set, yet a configuration for it is still expected after reading.
    assertNotNull(read.getExternalProxyConfiguration().getConfiguration("socks"));
    ThrottlingConfiguration.ThrottleHost readHost = read.getThrottlingConfiguration().getHosts().getList().get(0);
    assertEquals(new Location("slow.example"), readHost.getLocation());
    // contentEquals compares the throttle settings rather than the object identity that the file
    // cannot keep.
    assertTrue(ThrottlingConfiguration.PERMANENT_PRESETS[1].contentEquals(readHost.getThrottle()));
    // The single ignore host added above is expected to come back enabled.
    assertTrue(read.getRecordingConfiguration().getIgnoreHosts().isAnyEnabled());
    assertEquals(List.of("192.168.2.0/24"), read.getAccessControlConfiguration().getIpRanges());
    assertEquals(0, read.getUserInterfaceConfiguration().getSessionNavSequenceLayout());
    assertEquals(50, read.getUserInterfaceConfiguration().getIntProperty("sequence.maxTransactions", 0));
    assertTrue(read.getUserInterfaceConfiguration().getWarningsSeen().contains("clear"));
    assertTrue(read.getStartupConfiguration().isThrottling());
  }

  @Test
  void aConfigurationReadBackStillFiresChanges(@TempDir Path dir) throws Exception
  {
    File file = dir.resolve("settings.xml").toFile();
    XmlSerializer.write(file, new CharlesConfiguration());
    ExternalProxyConfiguration external = ((CharlesConfiguration) XmlSerializer.read(file)).getExternalProxyConfiguration();
    // The lambda cannot assign a captured local, so a one-element array holds the result.
    boolean[] heard = new boolean[1];
    // Only an "enabled" event whose new value is true sets the flag.
    external.addPropertyChangeListener(e -> heard[0] = "enabled".equals(e.getPropertyName()) && (Boolean) e.getNewValue());

    external.setEnabled(true);

    assertTrue(heard[0]);
  }
}
