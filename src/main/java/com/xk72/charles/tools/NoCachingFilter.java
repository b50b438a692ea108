/*
 * Implements the No Caching tool's proxy filter. On each request header and response header event
 * it asks the tool whether the event is covered, and if so it edits that header in place. The
 * filter keeps no settings of its own, which is why update does nothing.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

/**
 * Strips the request's conditional headers and the response's caching headers, and marks both not
 * to be cached, for events the tool covers.
 */
final class NoCachingFilter extends ProxyAdapter implements CharlesToolFilter {
  private final NoCachingTool tool;

  NoCachingFilter(NoCachingTool tool) {
    this.tool = tool;
  }

  public final void update(Configuration config) {
  }

  public final void receivedRequestHeader(ProxyEvent event) {
    if (tool.isActiveFor(event)) {
      Fields header = event.getRequestHeader();
      // Without If-Modified-Since and If-None-Match the server has nothing to compare against, so
      // it cannot answer 304 Not Modified and must send the full body.
      header.removeField("If-Modified-Since");
      header.removeField("If-None-Match");
      header.setField("Pragma", "no-cache");
      header.setField("Cache-Control", "no-cache");
    }
  }

  public final void receivedResponseHeader(ProxyEvent event) {
    if (tool.isActiveFor(event)) {
      Fields header = event.getResponseHeader();
      header.removeField("Last-Modified");
      header.removeField("ETag");
      // HTTP treats an invalid Expires date such as "0" as already in the past, so the response
      // counts as expired at once.
      header.setField("Expires", "0");
      header.setField("Cache-Control", "no-cache");
    }
  }

  public final int getOrder() {
    return 100;
  }
}
