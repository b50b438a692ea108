package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.lib.cookie.SetCookie;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps requests matching an enabled mapping's source location to its destination location, and rewrites
 * Set-Cookie paths and domains in the responses back to the original request.
 */
public final class MapRemoteFilter extends ProxyAdapter implements CharlesToolFilter {
  /**
   * Replaced whole on update, so readers see either the old or the new list.
   */
  private java.util.List<MapTool.MapConfiguration.MapMapping> enabledMappings;

  public MapRemoteFilter() {
    super();
  }

  public final int getOrder() {
    return 10;
  }

  public final void update(Configuration configuration) {
    List list = new ArrayList();
    MapTool.MapConfiguration config = (MapTool.MapConfiguration)configuration;
    for (final MapTool.MapConfiguration.MapMapping mapping : config.getMappings()) {
      if (mapping.isEnabled() && mapping.getSourceLocation() != null && mapping.getDestLocation() != null) {
        list.add(mapping);
      }
    }
    enabledMappings = list;
  }

  public final void receivedRequestAddress(ProxyEvent requestEvent) {
    // map the host and port only
    mapRequest(requestEvent, true);
  }

  public final void receivedRequestURL(ProxyEvent requestEvent) {
    // The event attribute keyed by this filter holds the mapping chosen on the address pass.
    MapTool.MapConfiguration.MapMapping match = (MapTool.MapConfiguration.MapMapping)requestEvent.getAttribute(this);
    if (match != null) {
      // already mapped on the request address - now remap the path
      requestEvent.setAttribute("MapFilter.ORIG_PATH", requestEvent.getPath());
      applyMapping(requestEvent, match, false);
    } else {
      mapRequest(requestEvent, false);
    }
  }

  // return whether the request mapped to anything
  private boolean mapRequest(ProxyEvent requestEvent, boolean addressOnly) {
    final MapTool.MapConfiguration.MapMapping match = LocationMatcher.findMatch(requestEvent.toLocation(), enabledMappings);
    if (match != null) {
      // The port is appended only when non-default and set, e.g. host:8080 but not host:80.
      String origHostPort = requestEvent.getHost() + (requestEvent.getPort() != requestEvent.getDefaultPort() && requestEvent.getPort() != -1 ? ":" + requestEvent.getPort() : "");
      requestEvent.setAttribute("MapFilter.ORIG_HOST", origHostPort);
      requestEvent.setAttribute("MapFilter.ORIG_PATH", requestEvent.getPath());
      applyMapping(requestEvent, match, addressOnly);
      // Storing the match marks the event for the URL, header and response passes.
      requestEvent.setAttribute(this, match);
      return true;
    } else {
      return false;
    }
  }

  private static void applyMapping(ProxyEvent requestEvent, MapTool.MapConfiguration.MapMapping match, boolean addressOnly) {
    final Location toLoc = match.getDestLocation();
    final String protocol = toLoc.getProtocol();
    final String toHostPort = toLoc.getHostAndPort();
    requestEvent.addToListAttribute("com.xk72.charles.NOTES", "Mapped from remote URL: " + requestEvent.toString());
    // url mapping may not specify the protocol - if not set then just leave the existing as-is
    if (protocol != null) {
      requestEvent.setProtocol(protocol);
      try {
        // The default port follows the new protocol so a mapping from http to https uses 443.
        requestEvent.setDefaultPort(HttpUtils.getDefaultPort(protocol));
      } catch (HttpUtils.UnsupportedProtocolException e) {
        // leave the port as whatever it used to be
      }
    }
    if (toHostPort != null) {
      int colonIdx = toHostPort.indexOf(':');
      if (colonIdx == -1) {
        requestEvent.setHost(toHostPort);
        // no port given, so use the default for the new protocol
        if (protocol != null) {
          // -1 means the protocol's default port is used.
          requestEvent.setPort(-1);
        }
      } else {
        requestEvent.setHost(toHostPort.substring(0, colonIdx));
        try {
          final String portAsString = toHostPort.substring(colonIdx + 1);
          final int port = Integer.parseInt(portAsString);
          requestEvent.setPort(port);
        } catch (NumberFormatException e) {
          MapTool.log.warning("Invalid new port in: " + toHostPort);
        }
      }
      // reset
      requestEvent.setRemoteAddress(null);
    }
    // path and query are only rewritten when mapping the full URL
    if (!addressOnly) {
      // handle the path
      final String toPath = toLoc.getPath();
      if (toPath != null) {
        final Location fromLoc = match.getSourceLocation();
        final String relPath = LocationMatcher.relativePath(fromLoc, LocationMatcher.isPrefixSource(fromLoc), requestEvent.getPath());
        requestEvent.setPath(toPath + (relPath != null ? relPath : ""));
      }
      // handle the query
      final String toQuery = toLoc.getQuery();
      if (toQuery != null) {
        // A blank destination query removes the query; a null one leaves it as is.
        if (toQuery.trim().length() > 0) {
          requestEvent.setQuery(toQuery);
        } else {
          requestEvent.setQuery(null);
        }
      }
    }
  }

  public final void receivedRequestHeader(ProxyEvent requestEvent) {
    // rewrite the Host header to the mapped destination
    MapTool.MapConfiguration.MapMapping match = (MapTool.MapConfiguration.MapMapping)requestEvent.getAttribute(this);
    if (match != null) {
      // Host header must match the new destination or virtual hosts on it may refuse the request.
      Fields requestFields = requestEvent.getRequestHeader();
      if (requestFields != null) {
        final Location toLoc = match.getDestLocation();
        String toHostPort = toLoc.getHostAndPort();
        if (toHostPort != null) {
          requestFields.removeField("Host");
          requestFields.addField("Host", toHostPort);
        }
      }
    }
  }

  public final void receivedResponseHeader(ProxyEvent responseEvent) {
    final MapTool.MapConfiguration.MapMapping mapping = (MapTool.MapConfiguration.MapMapping)responseEvent.getAttribute(this);
    if (mapping != null) {
      Fields responseFields = responseEvent.getResponseHeader();
      if (responseFields != null) {
        final String[] setCookies = responseFields.getFieldValues("Set-Cookie");
        // handle Set-Cookie rewriting
        if (setCookies != null) {
          // All Set-Cookie headers are removed first and re-added one by one after rewriting.
          responseFields.removeField("Set-Cookie");
          for (String setCookie : setCookies) {
            java.util.List<SetCookie> cookies = SetCookie.parseHeader(setCookie);
            for (SetCookie cookie : cookies) {
              if (cookie.getPath() != null) {
                String fromPath = cookie.getPath();
                String toPath = mapping.getDestLocation().getPath();
                if (toPath == null) {
                  toPath = "/";
                }
                toPath = parentDirectory(toPath);
                // Cookie paths under the destination's parent directory are moved under the
                // original request's parent, e.g. destination /new/app, cookie /new/x, original
                // /old/page give /old/x.
                if (fromPath.startsWith(toPath)) {
                  final Location fromLoc = mapping.getSourceLocation();
                  String origPath = ((String)responseEvent.getAttribute("MapFilter.ORIG_PATH"));
                  String fromPathBase = parentDirectory(LocationMatcher.resolvePath(fromLoc, origPath));
                  cookie.setPath(fromPathBase + fromPath.substring(toPath.length()));
                }
              }
              // domain
              if (cookie.getDomain() != null) {
                String origHost = (String)responseEvent.getAttribute("MapFilter.ORIG_HOST");
                // The domain becomes the original host, without the port saved with it.
                cookie.setDomain(origHost.replaceFirst(":\\d+$", ""));
              }
            }
            responseFields.addField("Set-Cookie", SetCookie.toHeaderString(cookies));
          }
        }
      }
    }
  }

  private void rewriteCookie(SetCookie cookie, MapTool.MapConfiguration.MapMapping mapping, ProxyEvent requestEvent) {
    if (cookie.getPath() != null) {
      String fromPath = cookie.getPath();
      String toPath = mapping.getDestLocation().getPath();
      if (toPath == null) {
        toPath = "/";
      }
      toPath = parentDirectory(toPath);
      if (fromPath.startsWith(toPath)) {
        final Location fromLoc = mapping.getSourceLocation();
        String origPath = ((String)requestEvent.getAttribute("MapFilter.ORIG_PATH"));
        String fromPathBase = parentDirectory(LocationMatcher.resolvePath(fromLoc, origPath));
        cookie.setPath(fromPathBase + fromPath.substring(toPath.length()));
      }
    }
    // domain
    if (cookie.getDomain() != null) {
      String origHost = (String)requestEvent.getAttribute("MapFilter.ORIG_HOST");
      cookie.setDomain(origHost.replaceFirst(":\\d+$", ""));
    }
  }

  /**
   * Parent of a path: "/a/b" gives "/a", and "/a" and a string without a slash give "", so the rest
   * of a cookie path joins the parent with its own leading slash.
   */
  private static String parentDirectory(String dir) {
    int idx = dir.lastIndexOf('/');
    if (idx > 0) {
      return dir.substring(0, idx);
    } else {
      return "";
    }
  }
}
