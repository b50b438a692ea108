/*
 * Splits a query or form string into ordered name/value pairs, decoding each pair in the given
 * charset, and toString re-encodes them. The separator is '&' unless the data has no '&' but
 * contains a ';'. In that case ';' is used for the whole string, and toString joins with it too. A
 * pair whose escapes fail to decode is logged and kept as raw text. fromTransaction parses the
 * transaction's query with the request's charset.
 */
package com.xk72.charles.lib;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Fields;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UrlEncodedParser
{
  private static final Logger LOG = Logger.getLogger("com.xk72.charles.lib.URLEncodedParser");

  private final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
  private static final char PAIR_SEPARATOR = '&';

  /**
   * "a=1;b=%20x;c" has no '&', so ';' is chosen and the pairs are (a, "1"), (b, " x") and (c,
   * null). Names are trimmed but values are not.
   */
  public UrlEncodedParser(String data, String charSet)
  {
    charset = charSet;

    // We autodetect the separator
    int namePos = 0;
    int valuePos = 0;
    int pairPos = data.indexOf(separator);
    if (pairPos == -1)
    {
      // No & found, try ; instead
      pairPos = data.indexOf(';');
      if (pairPos != -1)
        separator = ';';
    }
    if (pairPos == -1)
      pairPos = data.length();

    // An empty string yields no pairs. A trailing separator, as in "a=1&", ends the loop because
    // namePos then equals the length.
    while (namePos < data.length())
    {
      String pair = data.substring(namePos, pairPos);
      if ((valuePos = pair.indexOf('=')) != -1)
      {
        String name = pair.substring(0, valuePos).trim();
        String value = pair.substring(valuePos + 1);

        try
        {
          pairs.add(new NameValuePair(
              UrlCodec.decodeWithCharset(name, charSet),
              UrlCodec.decodeWithCharset(value, charSet)));
        }
        catch (IllegalArgumentException e)
        {
          LOG.log(Level.WARNING, "URLEncodedParser: " + e, e);
          // The fallback keeps the trimmed name and the value exactly as they appeared in the
          // input.
          pairs.add(new NameValuePair(name, value));
        }
      }
      else
      {
        String name = pair.trim();

        // An empty segment, as in "a&&b", adds nothing. By contrast, "=x" adds a pair with an
        // empty name.
        if (name.length() > 0)
        {
          try
          {
            pairs.add(new NameValuePair(
                UrlCodec.decodeWithCharset(name, charSet), null));
          }
          catch (IllegalArgumentException e)
          {
            LOG.log(Level.WARNING, "URLEncodedParser: " + e, e);
            pairs.add(new NameValuePair(name, null));
          }
        }
      }
      namePos = pairPos + 1;
      pairPos = data.indexOf(separator, namePos);
      if (pairPos == -1)
        pairPos = data.length();
    }
  }

  public UrlEncodedParser()
  {
  }

  @Override
  public final String toString()
  {
    StringBuffer sb = new StringBuffer();
    int i = 0;
    for (int c = pairs.size(); i < c; i++)
    {
      NameValuePair pair = pairs.get(i);
      if (pair.getName() != null)
      {
        if (sb.length() > 0)
          sb.append(separator);
        sb.append(UrlCodec.encodeWithCharset(pair.getName(), charset));
        sb.append('=');
        // A pair parsed without '=' comes back as "c=", so a round trip does not reproduce the
        // original text exactly.
        if (pair.getValue() != null)
          sb.append(UrlCodec.encodeWithCharset(pair.getValue(), charset));
      }
    }

    return sb.toString();
  }

  private static boolean isUrlEncodedType(String type)
  {
    // The comparison is exact and case-sensitive, and both spellings are accepted.
    return (type != null)
        && (type.equals("application/x-www-form-urlencoded") || type.equals("application/x-www-urlencoded"));
  }

  public static boolean isUrlEncoded(Fields headers)
  {
    return isUrlEncodedType(ContentHeaders.getContentType(headers));
  }

  public static UrlEncodedParser fromTransaction(Transaction txn)
  {
    String query = txn.getQuery();
    Fields headers = txn.getRequestHeader();
    String charset = null;
    if (headers != null)
      charset = ContentHeaders.getCharset(headers);
    // A null query parses as "", which gives no pairs.
    return new UrlEncodedParser(query != null ? query : "", charset);
  }

  public final NameValuePair getPair(int index)
  {
    return pairs.get(index);
  }

  public final String getNameAt(int index)
  {
    return getPair(index).getName();
  }

  public final String getValueAt(int index)
  {
    return getPair(index).getValue();
  }

  private void setNameAt(int index, String name)
  {
    getPair(index).setName(name);
  }

  private void setValueAt(int index, String value)
  {
    getPair(index).setValue(value);
  }

  private void addPair(String name, String value)
  {
    pairs.add(new NameValuePair(name, value));
  }

  /**
   * Returns the value of the first matching name. A null result cannot tell a missing name from a
   * name given without a value.
   */
  public final String getValueByName(String name)
  {
    int i = 0;
    for (int c = pairs.size(); i < c; i++)
    {
      NameValuePair pair = pairs.get(i);
      if (pair.getName().equals(name))
        return pair.getValue();
    }

    return null;
  }

  /**
   * Returns the live list, so changes made by callers show up in toString and in the index
   * getters.
   */
  public final List<NameValuePair> getPairs()
  {
    return pairs;
  }

  public final int getPairCount()
  {
    return pairs.size();
  }

  private char separator = PAIR_SEPARATOR;
  private String charset;
}
