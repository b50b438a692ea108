/*
 * Mutable holder for one name and one value. Either may be null, and the URL-encoded parser uses a
 * null value for a name given without '='.
 */
package com.xk72.charles.lib;

public final class NameValuePair
{

  public NameValuePair()
  {
  }

  public NameValuePair(String nameString, String valueString)
  {
    name = nameString;
    value = valueString;
  }

  private String name;

  public final String getName()
  {
    return name;
  }

  public final void setName(String nameString)
  {
    name = nameString;
  }

  private String value;

  public final String getValue()
  {
    return value;
  }

  public final void setValue(String valueString)
  {
    value = valueString;
  }
}
