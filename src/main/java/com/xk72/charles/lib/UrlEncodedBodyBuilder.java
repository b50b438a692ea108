package com.xk72.charles.lib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Writes params as name=value pairs joined by '&'.
 */
public final class UrlEncodedBodyBuilder extends AbstractBodyBuilder
{

  public UrlEncodedBodyBuilder()
  {
  }

  @Override
  public final byte[] getBody()
  {
    ByteArrayOutputStream arraystream = new ByteArrayOutputStream();
    PrintStream printstream = new PrintStream(arraystream);
    boolean flag = true;
    for (AbstractBodyBuilder.NameValue pnamevalue : params)
    {
      if (!flag)
        printstream.print('&');
      else
        flag = false;
      printstream.print(UrlCodec.encodeWithCharset(pnamevalue.getName(), charset));
      printstream.print('=');
      // A null value still writes "name=", so the output is "a=" rather than "a".
      if (pnamevalue.getValue() != null)
        printstream.print(UrlCodec.encodeWithCharset(pnamevalue.getValue().toString(), charset));
    }

    printstream.close();
    return arraystream.toByteArray();
  }

  @Override
  public final String getContentType()
  {
    return "application/x-www-form-urlencoded; charset=" + charset;
  }
}
