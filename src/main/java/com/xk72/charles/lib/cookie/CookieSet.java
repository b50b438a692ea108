/*
 * An ordered list of CookiePair, with duplicates kept, parsed from header text by quote-aware
 * splitting. Unquoted commas separate sets and unquoted semicolons separate pairs within a set. A
 * double quote not preceded by a backslash toggles the quoted state, in which neither separator
 * counts. toHeaderString reverses this, joining pairs with "; " and sets with ", ".
 */
package com.xk72.charles.lib.cookie;

import java.util.ArrayList;
import java.util.List;

public final class CookieSet {
  private final List<CookiePair> pairs = new ArrayList();

  /**
   * The other set's pair objects are appended rather than copied, so both sets then share them.
   */
  public final CookieSet merge(CookieSet set) {
    pairs.addAll(set.pairs);
    return this;
  }

  public static List<CookieSet> splitCookies(String s) {
    return splitCookieChars(s.toCharArray());
  }

  public static String toHeaderString(List<CookieSet> cookieSets) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0, ii = cookieSets.size(); i < ii; ++i) {
      if (i > 0) {
        sb.append(", "); //$NON-NLS-1$
      }
      appendPairs(cookieSets.get(i), sb);
    }
    return sb.toString();
  }

  /**
   * The last segment is added after the loop, so an empty string yields one set and a trailing
   * comma yields a final segment with no text. For example, a="x,y", b=2 gives two sets.
   */
  private static List<CookieSet> splitCookieChars(char[] ca) {
    List<CookieSet> result = new ArrayList();
    boolean inQuote = false;
    int pos = 0;
    for (int i = 0, ii = ca.length; i < ii; ++i) {
      char c;
      // Only the single preceding character is checked, so a backslash just before a quote keeps
      // that quote from toggling the state.
      if ((c = ca[i]) == '\"' && (i == 0 || ca[i - 1] != '\\')) {
        inQuote = !inQuote;
      } else if (!inQuote && c == ',') {
        result.add(parseSegment(ca, pos, i));
        pos = i + 1;
      }
    }

    result.add(parseSegment(ca, pos, ca.length));
    return result;
  }

  public static CookieSet parseOne(String s) {
    return parseSegment(s.toCharArray(), 0, s.length());
  }

  private static void appendPairs(CookieSet cs, StringBuffer sb) {
    for (int i = 0, ii = cs.size(); i < ii; ++i) {
      if (i > 0) {
        sb.append("; "); //$NON-NLS-1$
      }
      CookiePair cp = cs.get(i);
      cp.appendTo(sb);
    }
  }

  /**
   * The pair after the final separator is always added, so "a=1;" yields pair a plus a pair with
   * an empty name.
   */
  private static CookieSet parseSegment(char[] ca, int start, int end) {
    CookieSet cookieSet = new CookieSet();

    boolean inQuote = false;
    int pos = start;
    for (int i = start; i < end; ++i) {
      char c;
      if ((c = ca[i]) == '\"' && (i == 0 || ca[i - 1] != '\\')) {
        inQuote = !inQuote;
      } else if (!inQuote && c == ';') {
        cookieSet.add(CookiePair.parse(ca, pos, i));
        pos = i + 1;
      }
    }
    cookieSet.add(CookiePair.parse(ca, pos, end));
    return cookieSet;
  }

  private List<CookiePair> getPairs() {
    return this.pairs;
  }

  public final void add(CookiePair cookiePair) {
    pairs.add(cookiePair);
  }

  public final CookiePair findPair(String name) {
    for (CookiePair cp : pairs) {
      // The identity test lets a null name match a null name; otherwise names match without regard
      // to case, and the first match wins.
      if (cp.getName() == name || cp.getName() != null && cp.getName().equalsIgnoreCase(name)) {
        return cp;
      }
    }
    return null;
  }

  public final boolean remove(CookiePair pair) {
    // CookiePair does not override equals, so this removes that exact object.
    return this.pairs.remove(pair);
  }

  public final boolean isEmpty() {
    return pairs.isEmpty();
  }

  public final int size() {
    return pairs.size();
  }

  public final CookiePair get(int i) {
    return pairs.get(i);
  }
}
