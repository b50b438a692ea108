package com.xk72.net;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Matches a location against lists of location patterns (LocationMatchable items). A null list is
 * empty. A disabled LocationMatch never matches unless enabledOnly is false.
 */
public final class LocationMatcher {
  
  private LocationMatcher() {
  }
  
  /** True when any enabled pattern in the list matches the location. */
  public static boolean matches(Location location, List<?> patterns) {
    return findMatch(location, patterns) != null;
  }
  
  /** The first enabled item in the list whose pattern matches the location, or null. */
  public static <T> T findMatch(Location location, List<T> patterns) {
    return findMatch(location, patterns, true);
  }
  
  /**
   * Every item must implement LocationMatchable; any other item that reaches the cast throws
   * ClassCastException.
   */
  public static <T> T findMatch(Location location, List<T> patterns, boolean enabledOnly) {
    if (patterns != null) {
      for (T item : patterns) {
        if (isCandidate(item, enabledOnly) && matchesPattern(location, ((LocationMatchable) item).getLocation())) {
          return item;
        }
      }
    }
    return null;
  }
  
  /** All enabled items whose pattern matches the location, in list order. */
  public static <T> List<T> findMatching(Location location, List<T> patterns) {
    List<T> found = new ArrayList<>();
    if (patterns != null) {
      for (T item : patterns) {
        if (isCandidate(item, true) && matchesPattern(location, ((LocationMatchable) item).getLocation())) {
          found.add(item);
        }
      }
    }
    return found;
  }
  
  /** The first item whose pattern equals the location, enabled or not, or null. */
  public static <T> T findExactMatch(Location location, List<T> patterns) {
    if (patterns != null) {
      for (T item : patterns) {
        // Uses equals, so wildcards are not expanded. A null location throws NullPointerException
        // once the list has an item.
        if (location.equals(((LocationMatchable) item).getLocation())) {
          return item;
        }
      }
    }
    return null;
  }
  
  private static boolean isCandidate(Object item, boolean enabledOnly) {
    // Only a LocationMatch can be disabled; any other item always counts.
    return !enabledOnly || !(item instanceof LocationMatch) || ((LocationMatch) item).isEnabled();
  }
  
  /** True when the location lies within the pattern; a null pattern matches nothing. */
  private static boolean matchesPattern(Location location, Location pattern) {
    if (pattern == null || location == null) {
      return false;
    }
    // The protocol takes no wildcards: it is compared whole, ignoring case, and a location with no
    // protocol fails a pattern that names one.
    if (!isAny(pattern.getProtocol()) && !pattern.getProtocol().equalsIgnoreCase(location.getProtocol())) {
      return false;
    }
    String port = location.getPort();
    // A port of "-1" counts as absent, so only a pattern with no port matches it. A missing path
    // is matched as "/" and a missing query as "", so the path pattern "/" matches a bare host.
    // Only the host ignores case.
    return matchesPart(pattern.getHost(), location.getHost(), true)
        && matchesPart(pattern.getPort(), "-1".equals(port) ? null : port, false)
        && matchesPart(pattern.getPath(), location.getPath() != null ? location.getPath() : "/", false)
        && matchesPart(pattern.getQuery(), location.getQuery() != null ? location.getQuery() : "", false);
  }
  
  private static boolean isAny(String part) {
    // An empty part and "*" both mean any, the same as null.
    return part == null || part.length() == 0 || part.equals("*");
  }
  
  private static boolean matchesPart(String pattern, String value, boolean ignoreCase) {
    if (isAny(pattern)) {
      return true;
    }
    // A pattern part that is set never matches an absent value.
    return value != null && toRegex(pattern, ignoreCase).matcher(value).matches();
  }
  
  private static Pattern toRegex(String wildcards, boolean ignoreCase) {
    StringBuilder regex = new StringBuilder();
    // Every other character is quoted, so '.' or '+' match only themselves.
    for (char c : wildcards.toCharArray()) {
      if (c == '*') {
        regex.append(".*");
      } else if (c == '?') {
        regex.append('.');
      } else {
        regex.append(Pattern.quote(String.valueOf(c)));
      }
    }
    // DOTALL lets the wildcards match line breaks. Because matches() needs the whole value, "a*"
    // does not match "ba".
    return Pattern.compile(regex.toString(), ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.DOTALL : Pattern.DOTALL);
  }
  
  /** True when the pattern's path covers a whole subtree: no path, or a path ending in '*'. */
  public static boolean isPrefixSource(Location pattern) {
    return pattern.getPath() == null || pattern.getPath().endsWith("*");
  }
  
  /**
   * The part of the path that the pattern's trailing '*' matched (the whole path when the pattern
   * has no path), or null when prefix is false, the pattern is not a prefix or nothing is left.
   */
  public static String relativePath(Location pattern, boolean prefix, String path) {
    if (!prefix || path == null || !isPrefixSource(pattern)) {
      return null;
    }
    String base = pattern.getPath();
    if (base == null) {
      return path.length() > 0 ? path : null;
    }
    base = base.substring(0, base.length() - 1);
    Pattern regex = toRegex(base, false);
    // Prefixes are tried from the shortest up, so the rest is the longest possible. Base "/api/"
    // with path "/api/v1/x" gives "v1/x".
    for (int end = 0; end <= path.length(); end++) {
      if (regex.matcher(path.substring(0, end)).matches()) {
        // A path that the base matches whole leaves nothing, so null; so does a path with no
        // matching prefix.
        return end < path.length() ? path.substring(end) : null;
      }
    }
    return null;
  }
  
  /** The path with the part that the pattern's trailing '*' matched taken off; the root "/" where that was the whole path. */
  public static String resolvePath(Location pattern, String path) {
    String relative = relativePath(pattern, true, path);
    return relative == null ? path : relative.equals(path) ? "/" : path.substring(0, path.length() - relative.length());
  }
}
