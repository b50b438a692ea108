/*
 * Serializes the inherited params as a form body of name=value parts joined by '&'. Each name and
 * value is encoded in the builder's charset through UrlCodec.
 */
package com.xk72.charles.lib;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class UrlEncodedBodyBuilder extends AbstractBodyBuilder
{

  public UrlEncodedBodyBuilder()
  {
  }

  @Override
  public final byte[] getBody()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // URL-encoded output is pure ASCII, so the PrintStream's default charset does not change the
    // bytes.
    PrintStream out = new PrintStream(bytes);
    boolean first = true;
    for (AbstractBodyBuilder.NameValue param : params)
    {
      if (!first)
        out.print('&');
      else
        first = false;
      out.print(UrlCodec.encodeWithCharset(param.getName(), charset));
      out.print('=');
      // A null value still leaves the '=', so the parameter is written as "name=".
      if (param.getValue() != null)
        out.print(UrlCodec.encodeWithCharset(param.getValue().toString(), charset));
    }

    out.close();
    return bytes.toByteArray();
  }

  @Override
  public final String getContentType()
  {
    return "application/x-www-form-urlencoded; charset=" + charset;
  }
}
