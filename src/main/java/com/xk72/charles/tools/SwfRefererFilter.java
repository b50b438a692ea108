/*
 * Adds a Referer header to requests for .swf files whose URL appeared in an earlier HTML page. For
 * each text/html response, body chunks are gathered in a buffer stored on the event. That buffer
 * is scanned for .swf references, which are resolved against the page URL and recorded as swf URL
 * to page URL in a map shared by all events. A later request for one of those URLs that carries no
 * Referer gets the page URL added. The buffer keeps only its last 2048 characters between chunks.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.ContentHeaders;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.util.RegexUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SwfRefererFilter extends ProxyAdapter implements CharlesToolFilter {
  private static final String BODY_ATTRIBUTE_KEY = "charles.SwfReferer.body";
  private static final int MAX_BODY_LENGTH = 2048;
  private final HashMap<String, URL> swfRefererMap = new HashMap<String, URL>();
  private RefererEnhancementTool tool;

  public SwfRefererFilter(RefererEnhancementTool tool) {
    this.tool = tool;
  }

  /**
   * No configuration state is held here; activity is checked per event through the tool.
   */
  public final void update(Configuration config) {
  }

  public final void receivedRequestHeader(ProxyEvent event) {
    URL url;
    // Requests that already carry a Referer are left as they are.
    if (tool.isActiveFor(event) && event.getRequestHeader().getField("Referer") == null) {
      try {
        url = event.toURL();
      } catch (Exception e) {
        if (RefererEnhancementTool.log.isLoggable(Level.WARNING))
          RefererEnhancementTool.log.warning("SwfReferer.receivedResponse: making url from \"" + event + "\": " + e);
        return;
      }

      if (RefererEnhancementTool.log.isLoggable(Level.FINER)) {
        RefererEnhancementTool.log.finer("Looking up: " + url);
      }

      // Keys are URL strings, so only an exact string match, query included, finds a stored page.
      URL referer = this.swfRefererMap.get(url.toString());
      if (referer != null) {
        event.getRequestHeader().addField("Referer", referer.toString());
      }
    }

  }

  public final void receivedResponseHeader(ProxyEvent event) {
    // Runs for every response and asks for the body decoded, so the chunks scanned below are
    // readable text.
    event.setWantResponseBodyDecoded();
  }

  public final void receivingResponseBody(ProxyEvent event) {
    String contentType;
    // The content type must equal "text/html" exactly, as returned by getContentType.
    if (tool.isActiveFor(event) && (contentType = ContentHeaders.getContentType(event.getResponseHeader())) != null && contentType.equals("text/html")) {
      StringBuffer body = (StringBuffer)event.getAttribute(BODY_ATTRIBUTE_KEY);
      if (body == null) {
        body = new StringBuffer();
        event.setAttribute(BODY_ATTRIBUTE_KEY, body);
      }

      URL pageUrl;
      try {
        pageUrl = event.toURL();
      } catch (Exception e) {
        if (RefererEnhancementTool.log.isLoggable(Level.WARNING))
          RefererEnhancementTool.log.warning("SwfReferer.receivedResponse: making url from \"" + event + "\": " + e);
        return;
      }

      // Bytes become text in the platform default charset.
      body.append(new String(event.getReceivingBuffer(), 0, event.getReceivingBufferLength()));
      // Group 1 takes a run without =, quotes or angle brackets that ends in .swf and is followed
      // by a quote, whitespace or >. For src="movies/intro.swf" on a page at /site/index.html it
      // captures movies/intro.swf, which resolves to /site/movies/intro.swf. The retained tail is
      // rescanned with each chunk, so a reference can be stored again with the same value.
      Matcher matcher = RegexUtils.compile("([^=\"'<>]+\\.swf)[\"'\\s>]", Pattern.CASE_INSENSITIVE).matcher(body.toString());

      while(matcher.find()) {
        String swfPath = matcher.group(1);

        try {
          URL swfUrl = new URL(pageUrl, swfPath);
          if (RefererEnhancementTool.log.isLoggable(Level.FINER)) {
            RefererEnhancementTool.log.finer("Storing: " + swfUrl);
          }

          // Maps the swf URL to the page URL that referenced it. A later page naming the same swf
          // replaces the entry.
          this.swfRefererMap.put(swfUrl.toString(), event.toURL());
        } catch (Exception e) {
          if (RefererEnhancementTool.log.isLoggable(Level.WARNING)) {
            RefererEnhancementTool.log.warning("SwfReferer.receivedResponse: making swf url from \"" + swfPath + "\": " + e);
          }
        }
      }

      // Keep only the tail of the body so references split across chunks are still matched
      if (body.length() > MAX_BODY_LENGTH) {
        // For example, a 2500-character buffer loses its first 452 characters and keeps the last
        // 2048.
        body.delete(0, body.length() - MAX_BODY_LENGTH);
      }
    }

  }

  public final int getOrder() {
    return 100;
  }
}
