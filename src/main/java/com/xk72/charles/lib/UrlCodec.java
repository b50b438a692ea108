/*
 * URL-encodes and decodes strings in UTF-8 by default or in a named charset. It falls back to
 * UTF-8 when the charset is null or unsupported, and to the one-argument URLEncoder/URLDecoder
 * methods if the charset overloads are missing at run time. Before decoding, each %uXXXX escape is
 * rewritten as percent-encoded bytes of that character in the target charset, so URLDecoder can
 * handle it. Instances only carry an NtlmMessage and a charset name, both set by the two-argument
 * constructor.
 */
package com.xk72.charles.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jcifs.ntlmssp.NtlmMessage;

public class UrlCodec
{
  public UrlCodec(NtlmMessage ntlmMessage, String charSet)
  {
    this.ntlmMessage = ntlmMessage;
    charset = charSet;
  }

  public UrlCodec()
  {
  }

  public static String encode(String s)
  {
    try
    {
      // Spaces become '+' and non-ASCII characters become their UTF-8 bytes, as in "é" giving
      // "%C3%A9".
      return URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    catch (NoSuchMethodError e)
    {
      return URLEncoder.encode(s);
    }
  }

  public static String encodeWithCharset(String s, String charSet)
  {
    // An unsupported charset name silently falls back to UTF-8 through encode.
    if (charSet != null)
    {
      try
      {
        return URLEncoder.encode(s, charSet);
      }
      catch (UnsupportedEncodingException e)
      {
        return encode(s);
      }
      catch (NoSuchMethodError e)
      {
        return URLEncoder.encode(s);
      }
    }
    else
    {
      return encode(s);
    }
  }

  public static String decode(String s)
  {
    try
    {
      // Malformed %u or % escapes throw IllegalArgumentException; UrlEncodedParser catches that
      // and keeps the raw text.
      return decodeWithEscapes(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    catch (NoSuchMethodError e)
    {
      return URLDecoder.decode(s);
    }
  }

  public static String decodeWithCharset(String s, String charSet)
  {
    if (charSet != null)
    {
      try
      {
        return decodeWithEscapes(s, charSet);
      }
      catch (UnsupportedEncodingException e)
      {
        return decode(s);
      }
      catch (NoSuchMethodError e)
      {
        return URLDecoder.decode(s);
      }
    }
    else
    {
      return decode(s);
    }
  }

  private static String decodeWithEscapes(String s, String charSet) throws UnsupportedEncodingException
  {
    int pos = s.indexOf("%u");
    if (pos != -1)
    {
      int start = 0;
      int length = s.length();
      StringBuffer sb = new StringBuffer(s.length());
      char chars[] = new char[1];
      while (pos != -1)
      {
        sb.append(s.substring(start, pos));
        // Exactly four hex digits must follow "%u", so "%u12" at the end of the string throws.
        if (pos + 6 > length)
          throw new IllegalArgumentException("Truncated unicode escape: " + s.substring(pos));
        try
        {
          chars[0] = (char) Integer.parseInt(s.substring(pos + 2, pos + 6), 16);
          // For "%u00E9" in UTF-8, the character gives bytes C3 A9, which are written as "%C3%A9"
          // and then decoded back to "é" by URLDecoder. Characters the charset cannot encode
          // become its replacement bytes.
          byte bytes[] = (new String(chars)).getBytes(charSet);
          for (int n = 0; n < bytes.length; n++)
          {
            byte b = bytes[n];
            sb.append('%');
            // The 0xf mask drops sign extension, so a negative byte such as 0xC3 still yields the
            // digit 'c'. Subtracting ' ' (32) turns it into 'C'.
            char hi = Character.forDigit(b >> 4 & 0xf, 16);
            if (hi >= 'a' && hi <= 'z')
              hi -= ' ';
            sb.append(hi);
            char lo = Character.forDigit(b & 0xf, 16);
            if (lo >= 'a' && lo <= 'z')
              lo -= ' ';
            sb.append(lo);
          }

        }
        catch (NumberFormatException e)
        {
          throw new IllegalArgumentException("Invalid unicode escape: " + s.substring(pos + 2, pos + 6));
        }
        start = pos + 6;
        // Because parseInt rejects '%', the four digits just consumed contain none, so the next
        // match always lies at or after start.
        pos = s.indexOf("%u", pos + 1);
      }
      sb.append(s.substring(start));
      s = sb.toString();
      return URLDecoder.decode(s, charSet);
    }
    else
    {
      return URLDecoder.decode(s, charSet);
    }
  }

  public NtlmMessage ntlmMessage;

  public NtlmMessage getNtlmMessage()
  {
    return ntlmMessage;
  }

  public String charset;

  public String getCharset()
  {
    return charset;
  }
}
