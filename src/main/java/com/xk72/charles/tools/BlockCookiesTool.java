/*
 * Names the tool from the bundle key tools.BlockCookies.name and supplies a BlockCookiesFilter as
 * its filter, with blurb and help texts read from the same bundle by key.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;

/**
 * Simple tool whose filter removes cookies from requests and responses.
 */
public class BlockCookiesTool extends AbstractSimpleFilterTool {

  public BlockCookiesTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.BlockCookies.name"));
  }

  protected CharlesToolFilter newFilter() {
    return new BlockCookiesFilter(this);
  }

  protected String getBlurb() {
    return ctx.getBundle().getString("tools.BlockCookies.blurb");
  }

  @Override
  protected String getHelp() {
    return ctx.getBundle().getString("tools.BlockCookies.help");
  }
}
