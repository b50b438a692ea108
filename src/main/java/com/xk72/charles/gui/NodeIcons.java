/*
 * Maps a session node to an icon name by its type and, for a transaction, by its status and
 * response content type. A wrapped node is unwrapped first, so it gets the same icon as its
 * source.
 */
package com.xk72.charles.gui;

import com.xk72.charles.model.Host;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.WrappedNode;
import com.xk72.proxy.ProxyEvent;

/**
 * The name of the icon for a node of the session: a host, a folder, or a transaction by its state
 * and response type.
 */
public class NodeIcons {
  private NodeIcons() {
  }

  public static String getIconName(ModelNode node) {
    // Only one level of wrapping is removed; a source that is itself wrapped falls through to the
    // null return.
    if (node instanceof WrappedNode) {
      node = ((WrappedNode) node).getSource();
    }
    if (node instanceof Host) {
      return "https".equals(((Host) node).getProtocol()) ? "host-secure" : "host";
    }
    if (node instanceof Path) {
      return "folder";
    }
    if (!(node instanceof Transaction)) {
      return null;
    }
    Transaction t = (Transaction) node;
    // Failed and cancelled share one icon, and every other status short of complete counts as
    // pending.
    if (t.getStatus() == ProxyEvent.STATUS_FAILED || t.getStatus() == ProxyEvent.STATUS_CANCELLED) {
      return "failed";
    }
    if (t.getStatus() != ProxyEvent.STATUS_COMPLETE) {
      return "pending";
    }
    // A completed transaction with no response header gets "generic", as does one without a
    // Content-Type.
    String type = t.getResponseHeader() != null ? t.getResponseHeader().getField("Content-Type") : null;
    if (type == null) {
      return "generic";
    }
    type = type.toLowerCase();
    if (type.startsWith("image/")) {
      return "image";
    }
    // The tests run in order, so "application/xhtml+xml" gives "html" rather than "xml", and
    // "image/svg+xml" gives "image".
    if (type.contains("html")) {
      return "html";
    }
    if (type.contains("css")) {
      return "css";
    }
    if (type.contains("javascript")) {
      return "javascript";
    }
    if (type.contains("json")) {
      return "json";
    }
    if (type.contains("xml")) {
      return "xml";
    }
    if (type.startsWith("text/")) {
      return "text";
    }
    // Any other type, such as "application/octet-stream", falls through to here.
    return "binary";
  }
}
