/*
 * Holds one cookie name and an optional value, parses it from a slice of a character array, and
 * writes it back as header text.
 */
package com.xk72.charles.lib.cookie;

import com.xk72.util.StringUtil;

public final class CookiePair {
  private String name;
  private String value;

  public CookiePair() {
  }

  public CookiePair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  /**
   * A null value writes only the name. Values containing a comma, semicolon or double quote are
   * wrapped in quotes with inner quotes backslash-escaped, so a;b is written as "a;b".
   */
  public final void appendTo(StringBuffer sb) {
    sb.append(name);
    if (value != null) {
      sb.append('=');
      if (value.indexOf(',') != -1 || value.indexOf(';') != -1 || value.indexOf('"') != -1) {
        sb.append('"');
        sb.append(StringUtil.replace(value, "\"", "\\\"")); //$NON-NLS-1$ //$NON-NLS-2$
        sb.append('"');
      } else {
        sb.append(value);
      }
    }
  }

  public final String getName() {
    return name;
  }

  public final void setName(String name) {
    this.name = name;
  }

  public final String getValue() {
    return value;
  }

  public final void setValue(String value) {
    this.value = value;
  }

  /**
   * Scans the end-exclusive range [start, end) for the first '='. With no '=', the trimmed text is
   * the name and the value stays null, so "Secure" gives a flag. " a = b=c " gives name "a" and
   * value "b=c".
   */
  public static CookiePair parse(char[] ca, int start, int end) {
    // name, then an immediate equals, then value
    String name = null;
    String value = null;
    int i = start;
    for (; i < end; ++i) {
      if (ca[i] == '=') {
        name = new String(ca, start, i - start).trim();
        break;
      }
    }
    if (name == null) {
      name = new String(ca, start, end - start).trim();
    } else {
      // The value is trimmed before the quote test, so surrounding spaces do not prevent
      // unquoting.
      value = new String(ca, i + 1, end - (i + 1)).trim();
      // Quoted values are unescaped, reversing appendTo; a single '"' is kept as it is.
      if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) { //$NON-NLS-1$ //$NON-NLS-2$
        value = value.substring(1, value.length() - 1);
        value = StringUtil.replace(value, "\\\"", "\""); //$NON-NLS-1$ //$NON-NLS-2$
      }
    }

    return new CookiePair(name, value);
  }
}
