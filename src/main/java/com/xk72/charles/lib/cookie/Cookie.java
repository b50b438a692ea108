/*
 * Parses request Cookie headers into Cookie objects. Each Cookie is backed by an ordered
 * CookieSet: its first pair is the cookie's name and value, and any later pairs are attributes.
 * parseCookies passes every Cookie header value from Fields to parseHeader. parseHeader flattens
 * the header into one pair list. It then starts a new Cookie at each pair whose name has no
 * leading "$", and attaches "$"-named pairs, minus the "$", to the cookie before them.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;

public class Cookie {
  private static String cookieHeaderName = "Cookie"; //$NON-NLS-1$
  private static final String domainAttribute = "Domain"; //$NON-NLS-1$
  private static final String portAttribute = "Port"; //$NON-NLS-1$
  private static final String pathAttribute = "Path"; //$NON-NLS-1$

  /**
   * The same set object is returned by getPairs, and the second constructor shares the set it is
   * given, so changes through either reference reach this cookie.
   */
  private final CookieSet pairs;

  public Cookie() {
    pairs = new CookieSet();
  }

  public Cookie(CookieSet pairs) {
    this.pairs = pairs;
  }

  public static List<Cookie> parseCookies(Fields headers) {
    List<Cookie> cookies = new ArrayList();
    String[] cookieHeaders;
    if ((cookieHeaders = headers.getFieldValues(cookieHeaderName)) != null) {
      for (String cookieHeader : cookieHeaders) {
        cookies.addAll(parseHeader(cookieHeader));
      }
    }
    return cookies;
  }

  private static List<Cookie> parseHeader(String header) {
    // The check is case-insensitive and ignores leading whitespace, so "$Version=1; a=b" is
    // new-style.
    boolean oldStyle = !header.toLowerCase().trim().startsWith("$version"); //$NON-NLS-1$
    CookieSet cookieSet;
    if (oldStyle) {
      // Only semicolons separate pairs here, so "a=1, b=2" becomes one pair named "a" with value
      // "1, b=2".
      cookieSet = CookieSet.parseOne(header);
    } else {
      cookieSet = new CookieSet();
      // Merging the comma-separated segments into one list means grouping is decided by "$" names
      // below, not by commas.
      for (CookieSet cs : CookieSet.splitCookies(header)) {
        cookieSet.merge(cs);
      }
    }

    List<Cookie> cookies = new ArrayList();
    Cookie cookie = null;
    for (int i = 0, ii = cookieSet.size(); i < ii; ++i) {
      CookiePair cp = cookieSet.get(i);
      if (cp.getName() == null || cp.getName().startsWith("$")) { //$NON-NLS-1$
        // "$" pairs that come before the first plain name, such as a leading "$Version", have no
        // cookie to join and are dropped.
        if (cookie != null) {
          // CookiePair.parse gives no null name (a pair "=x" is named ""), so only "$" names reach
          // here.
          cp.setName(cp.getName().substring(1));
          cookie.pairs.add(cp);
        }
      } else {
        // For example, "$Version=1; a=1; $Path=/; b=2" yields cookie a with Path "/" and cookie b
        // with no attributes.
        cookie = new Cookie();
        cookie.pairs.add(cp);
        cookies.add(cookie);
      }
    }
    return cookies;
  }

  public final String getName() {
    if (!pairs.isEmpty()) {
      CookiePair cp = pairs.get(0);
      return cp.getName();
    } else {
      return null;
    }
  }

  /**
   * On an empty set this adds a name-only pair with a null value, which then serves as the name
   * pair.
   */
  private void setName(String name) {
    if (!pairs.isEmpty()) {
      CookiePair cp = pairs.get(0);
      cp.setName(name);
    } else {
      pairs.add(new CookiePair(name, null));
    }
  }

  public final String getValue() {
    if (!pairs.isEmpty()) {
      CookiePair cp = pairs.get(0);
      return cp.getValue();
    } else {
      return null;
    }
  }

  /**
   * Unlike setName, this cannot create the first pair, so an empty set throws.
   */
  private void setValue(String value) {
    if (!pairs.isEmpty()) {
      CookiePair cp = pairs.get(0);
      cp.setValue(value);
    } else {
      throw new IllegalStateException("Tried to set the value on a cookie that doesn't have a name."); //$NON-NLS-1$
    }
  }

  public final String getDomain() {
    return getAttribute(domainAttribute);
  }

  public final void setDomain(String s) {
    setAttribute(domainAttribute, s);
  }

  public final String getPort() {
    return getAttribute(portAttribute);
  }

  private void setPort(String s) {
    setAttribute(portAttribute, s);
  }

  public final String getPath() {
    return getAttribute(pathAttribute);
  }

  public final void setPath(String s) {
    setAttribute(pathAttribute, s);
  }

  /**
   * findPair matches names without regard to case and returns the first hit, which can be the name
   * pair itself: for the cookie "path=x", getPath returns "x".
   */
  protected final String getAttribute(String key) {
    if (!pairs.isEmpty()) {
      CookiePair cp = pairs.findPair(key);
      return cp != null ? cp.getValue() : null;
    } else {
      return null;
    }
  }

  /**
   * A null value removes the first matching pair; otherwise that pair is updated, or a new pair is
   * appended when none exists.
   */
  protected final void setAttribute(String key, String value) {
    CookiePair cp = pairs.findPair(key);
    if (value != null) {
      if (cp != null) {
        cp.setValue(value);
      } else {
        pairs.add(new CookiePair(key, value));
      }
    } else {
      if (cp != null) {
        pairs.remove(cp);
      }
    }
  }

  /**
   * This is true even when the pair's value is null, which is how flags are stored.
   */
  protected final boolean hasAttribute(String key) {
    if (!pairs.isEmpty()) {
      return pairs.findPair(key) != null;
    } else {
      return false;
    }
  }

  /**
   * A set flag is a pair with a null value, which CookiePair.appendTo writes as the bare name,
   * such as "Secure".
   */
  protected final void setFlag(String key, boolean value) {
    CookiePair cp = pairs.findPair(key);
    if (value) {
      if (cp != null) {
        cp.setValue(null);
      } else {
        pairs.add(new CookiePair(key, null));
      }
    } else {
      if (cp != null) {
        pairs.remove(cp);
      }
    }
  }

  public final CookieSet getPairs() {
    return pairs;
  }
}
