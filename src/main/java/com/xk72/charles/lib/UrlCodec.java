package com.xk72.charles.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import jcifs.ntlmssp.NtlmMessage;

/**
 * URL encoding and decoding with a chosen charset, plus a holder for an NtlmMessage and a charset
 * name.
 */
public class UrlCodec
{
  public UrlCodec(NtlmMessage mtlmMessage, String charSet)
  {
    ntlmMessage = mtlmMessage;
    charset = charSet;
  }

  public UrlCodec()
  {
  }

  public static String encode(String s)
  {
    try
    {
      // UTF-8 is always supported, so the checked exception is only rethrown unchecked.
      return URLEncoder.encode(s, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new RuntimeException(e.getMessage());
    }
    catch (NoSuchMethodError e)
    {
      // On runtimes without the two-argument method, this falls back to the deprecated form, which
      // uses the platform default encoding.
      return URLEncoder.encode(s);
    }
  }

  public static String encodeWithCharset(String s, String charSet)
  {
    // A null or unsupported charset falls back to UTF-8.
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

  /**
   * Rewrites each %uXXXX escape as the %HH bytes of that character in charSet, then URL-decodes
   * the whole string. For example, "%u00E9" with UTF-8 becomes "%C3%A9", which decodes to "é".
   */
  private static String decodeWithEscapes(String s, String charSet) throws UnsupportedEncodingException
  {
    int i = s.indexOf("%u");
    if (i != -1)
    {
      int j = 0;
      int k = s.length();
      StringBuffer stringbuffer = new StringBuffer(s.length());
      char ac[] = new char[1];
      while (i != -1)
      {
        stringbuffer.append(s.substring(j, i));
        // Four hex digits must follow "%u". A short or non-hex escape throws
        // IllegalArgumentException.
        if (i + 6 > k)
          throw new IllegalArgumentException("Truncated unicode escape: " + s.substring(i));
        try
        {
          ac[0] = (char) Integer.parseInt(s.substring(i + 2, i + 6), 16);
          byte abyte0[] = (new String(ac)).getBytes(charSet);
          byte abyte1[] = abyte0;
          int l = abyte0.length;
          for (int i1 = 0; i1 < l; i1++)
          {
            byte byte0 = abyte1[i1];
            stringbuffer.append('%');
            char c = Character.forDigit(byte0 >> 4 & 0xf, 16);
            if (c >= 'a' && c <= 'z')
              c -= ' ';
            stringbuffer.append(c);
            char c1 = Character.forDigit(byte0 & 0xf, 16);
            if (c1 >= 'a' && c1 <= 'z')
              c1 -= ' ';
            stringbuffer.append(c1);
          }

        }
        catch (NumberFormatException e)
        {
          throw new IllegalArgumentException("Invalid unicode escape: " + s.substring(i + 2, i + 6));
        }
        j = i + 6;
        i = s.indexOf("%u", i + 1);
      }
      stringbuffer.append(s.substring(j));
      s = stringbuffer.toString();
      // URLDecoder also throws IllegalArgumentException on a malformed % sequence.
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
