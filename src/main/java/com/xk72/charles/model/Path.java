package com.xk72.charles.model;

import com.xk72.net.Location;

/**
 * One segment of a URL path under a Host: "/api/v1/users" files the transaction under the paths
 * "api" and "v1". Paths come before the transactions among a path's children.
 */
public class Path extends ModelNode {
  private static final long serialVersionUID = 1L;
  private final String pathName;

  public Path(String pathName) {
    this.pathName = pathName;
  }

  public String getPathName() {
    return pathName;
  }

  public Host getHost() {
    ModelNode node = this;
    // This is null for a path that has no Host above it.
    while (node != null && !(node instanceof Host)) {
      node = node.getParent();
    }
    return (Host) node;
  }

  /**
   * The path from the host down to and including this one, with a slash after each segment.
   */
  String getFullPath() {
    // This assumes that the parent is a Path. For example, "v1" under "api" gives the parent's
    // text followed by "api/v1/".
    return ((Path) getParent()).getFullPath() + pathName + "/";
  }

  /**
   * The path that holds a transaction with this URL path: the segments before the last slash are
   * found, or added, one below the other. A path without a slash stays under this node.
   */
  Path pathFor(String path) {
    Path node = this;
    if (path != null) {
      // For "/api/v1/users", start is 1 and the segments are "api" and "v1". "users" after the
      // last slash is left to the transaction.
      int start = path.startsWith("/") ? 1 : 0;
      // "a//b" gives a path named "" between "a" and "b". A path ending in '/' files the
      // transaction under its last segment.
      for (int end; (end = path.indexOf('/', start)) != -1; start = end + 1) {
        node = node.childPath(path.substring(start, end));
      }
    }
    return node;
  }

  private Path childPath(String name) {
    // Only the lookup holds the lock. The new child is added outside it.
    synchronized (this) {
      for (ModelNode child : getChildren()) {
        if (child instanceof Path && ((Path) child).pathName.equals(name)) {
          return (Path) child;
        }
      }
    }
    Path path = new Path(name);
    addChild(path);
    return path;
  }

  @Override
  public Location toLocation() {
    Host host = getHost();
    // The trailing "*" makes the location cover everything below this path.
    return new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), getFullPath() + "*", null);
  }

  @Override
  public String toString() {
    return pathName;
  }
}
