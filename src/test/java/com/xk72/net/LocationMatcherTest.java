package com.xk72.net;

import com.xk72.charles.lib.DefaultLocationMatch;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class LocationMatcherTest {

  /**
   * Wraps one pattern parsed from text in a single match entry.
   */
  private static boolean matches(String pattern, Location location) {
    return LocationMatcher.matches(location, List.of(new DefaultLocationMatch(new Location(pattern))));
  }

  @Test
  void parsesPatternText() {
    Location l = Location.parse("https://*.example.com:8443/a/*?x=1");
    assertEquals(new Location("https", "*.example.com", "8443", "/a/*", "x=1"), l);
    assertEquals("*.example.com:8443", l.getHostAndPort());
    assertEquals(l, new Location(l.toString()));
    // A ? in bare text stays in the host instead of starting a query.
    assertEquals(new Location(null, "h?st", null, null, null), new Location("h?st"));
    assertNull(new Location("/only/path").getHostAndPort());
  }

  @Test
  void wildcardsInHostPathPortAndQuery() {
    Location l = new Location("http", "www.Example.com", "80", "/a/b.js", "q=1");
    assertTrue(matches("*.example.com", l));
    assertTrue(matches("http://www.example.com/a/*", l));
    // ? matches one character, here the e.
    assertTrue(matches("www.exampl?.com:80/a/*", l));
    assertTrue(LocationMatcher.matches(l, List.of(new DefaultLocationMatch(new Location(null, null, null, "/a/?.js", null)))));
    // The port pattern 8* matches 80.
    assertTrue(matches("*:8*", l));
    assertTrue(matches("*/a/b.js?q=*", l));
    assertFalse(matches("https://www.example.com", l));
    assertFalse(matches("example.com", l));
    assertFalse(matches("www.example.com:8080", l));
    // A path without * must match the whole path.
    assertFalse(matches("www.example.com/a", l));
    assertFalse(matches("www.example.com/a/b.js?q=2", l));
  }

  @Test
  void disabledNullAndExactEntries() {
    Location host = new Location("http", "h", "80", null, null);
    DefaultLocationMatch any = new DefaultLocationMatch(new Location("*"));
    DefaultLocationMatch exact = new DefaultLocationMatch(host);
    any.setEnabled(false);
    List<DefaultLocationMatch> list = Arrays.asList(any, exact);
    // findMatch skips the disabled catch-all; with false it is counted, and as the first entry in
    // list order it wins.
    assertSame(exact, LocationMatcher.findMatch(host, list));
    assertSame(any, LocationMatcher.findMatch(host, list, false));
    assertEquals(List.of(exact), LocationMatcher.findMatching(host, list));
    assertSame(exact, LocationMatcher.findExactMatch(new Location("http", "h", "80", null, null), list));
    assertFalse(LocationMatcher.matches(host, null));
    assertTrue(LocationMatcher.findMatching(host, null).isEmpty());
  }

  @Test
  void relativeAndResolvedPathOfAPrefixPattern() {
    Location source = new Location("www.example.com/old/*");
    assertTrue(LocationMatcher.isPrefixSource(source));
    // With true the part after /old/ comes back; false gives null, as does a path with nothing
    // after the prefix.
    assertEquals("a/b.html", LocationMatcher.relativePath(source, true, "/old/a/b.html"));
    assertNull(LocationMatcher.relativePath(source, false, "/old/a/b.html"));
    assertNull(LocationMatcher.relativePath(source, true, "/old/"));
    // resolvePath gives a prefix pattern's base folder, / for a host-only pattern, and the path
    // itself for an exact one.
    assertEquals("/old/", LocationMatcher.resolvePath(source, "/old/a/b.html"));
    assertEquals("/", LocationMatcher.resolvePath(new Location("www.example.com"), "/a/b.html"));
    Location exact = new Location("www.example.com/old/page");
    assertFalse(LocationMatcher.isPrefixSource(exact));
    assertEquals("/old/page", LocationMatcher.resolvePath(exact, "/old/page"));
  }
}
