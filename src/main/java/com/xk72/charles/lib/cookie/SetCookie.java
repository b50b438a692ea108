/*
 * Parses Set-Cookie response headers into SetCookie objects. Each wraps one CookieSet whose first
 * pair is the name and value and whose other pairs are attributes. parseCookies2 sends every
 * Set-Cookie value from Fields to parseHeader. The accessors read attributes by name without
 * regard to case, and flags such as Secure are true by mere presence. toHeaderString joins the
 * cookies' sets back into one header string.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SetCookie extends Cookie {
  private static String setCookieHeaderName = "Set-Cookie"; //$NON-NLS-1$
  private static final String commentAttribute = "Comment"; //$NON-NLS-1$
  private static final String commentUrlAttribute = "CommentURL"; //$NON-NLS-1$
  private static final String maxAgeAttribute = "Max-Age"; //$NON-NLS-1$
  private static final String expiresAttribute = "Expires"; //$NON-NLS-1$
  private static final String versionAttribute = "Version"; //$NON-NLS-1$
  private static final String discardAttribute = "Discard"; //$NON-NLS-1$
  private static final String secureAttribute = "Secure"; //$NON-NLS-1$
  private static final String httpOnlyAttribute = "HttpOnly"; //$NON-NLS-1$

  /**
   * The set is shared, not copied, so later attribute changes write into it.
   */
  private SetCookie(CookieSet pairs) {
    super(pairs);
  }

  public static List<SetCookie> parseCookies2(Fields headers) {
    List<SetCookie> setCookies = new ArrayList();
    String[] setCookieHeaders;
    if ((setCookieHeaders = headers.getFieldValues("Set-Cookie")) != null) { //$NON-NLS-1$
      for (String header : setCookieHeaders) {
        setCookies.addAll(SetCookie.parseHeader(header));
      }
    }
    return setCookies;
  }

  /**
   * The header is first split on unquoted commas. If any piece holds an Expires pair, the whole
   * header is reparsed as one cookie instead. For example, "a=1; Expires=Thu, 01 Jan 1970 00:00:00
   * GMT" first splits after "Thu". The Expires check then makes it one cookie, whose Expires value
   * is the full date.
   */
  public static List<SetCookie> parseHeader(String header) {
    List<CookieSet> cookieSets = CookieSet.splitCookies(header);
    boolean likelySetCookie1 = false;
    for (CookieSet cookieSet : cookieSets) {
      // findPair compares without regard to case, so "expires" also triggers the single-cookie
      // path.
      if (cookieSet.findPair("Expires") != null) {
        likelySetCookie1 = true;
        break;
      }
    }

    List<SetCookie> setCookies = new ArrayList();
    if (likelySetCookie1) {
      CookieSet singleCookieSet = CookieSet.parseOne(header);
      // Any other commas in the header then stay inside values, so several cookies in such a
      // header end up in one set.
      cookieSets = Collections.singletonList(singleCookieSet);
    }

    for (CookieSet cs : cookieSets) {
      setCookies.add(new SetCookie(cs));
    }
    return setCookies;
  }

  /**
   * Cookies are joined with ", "; values containing a comma, such as an Expires date, are written
   * quoted by CookiePair.appendTo.
   */
  public static String toHeaderString(List<SetCookie> setCookies) {
    List<CookieSet> pairSets = new ArrayList();
    for (SetCookie setCookie : setCookies) {
      pairSets.add(setCookie.getPairs());
    }

    return CookieSet.toHeaderString(pairSets);
  }

  public final String getComment() {
    return getAttribute(commentAttribute);
  }

  private void setComment(String s) {
    setAttribute(commentAttribute, s);
  }

  public final String getCommentUrl() {
    return getAttribute(commentUrlAttribute);
  }

  private void setCommentUrl(String s) {
    setAttribute(commentUrlAttribute, s);
  }

  public final String getMaxAge() {
    return getAttribute(maxAgeAttribute);
  }

  private void setMaxAge(String s) {
    setAttribute(maxAgeAttribute, s);
  }

  public final String getExpires() {
    return getAttribute(expiresAttribute);
  }

  private void setExpires(String s) {
    setAttribute(expiresAttribute, s);
  }

  public final String getVersion() {
    return getAttribute(versionAttribute);
  }

  private void setVersion(String s) {
    setAttribute(versionAttribute, s);
  }

  /**
   * True whenever a Discard pair exists, whatever its value; the same holds for isSecure and
   * isHttpOnly.
   */
  public final boolean isDiscard() {
    return hasAttribute(discardAttribute);
  }

  private void setDiscard(boolean value) {
    setFlag(discardAttribute, value);
  }

  public final boolean isSecure() {
    return hasAttribute(secureAttribute);
  }

  private void setSecure(boolean value) {
    setFlag(secureAttribute, value);
  }

  public final boolean isHttpOnly() {
    return hasAttribute(httpOnlyAttribute);
  }

  private void setHttpOnly(boolean value) {
    setFlag(httpOnlyAttribute, value);
  }

  private boolean isSessionCookie() {
    return getMaxAge() == null && getExpires() == null;
  }
}
