package com.xk72.charles.model;

import java.util.Comparator;

/**
 * Sorts nodes by name without case: hosts by host name, other nodes by their display text.
 */
public final class HostNameComparator implements Comparator<ModelNode> {
  public static final Comparator<ModelNode> INSTANCE = new HostNameComparator();

  private HostNameComparator() {
  }

  @Override
  public int compare(ModelNode a, ModelNode b) {
    // Hosts that differ only in protocol or port compare equal. A SortedArrayList keeps them in
    // the order they were added.
    return String.CASE_INSENSITIVE_ORDER.compare(nameOf(a), nameOf(b));
  }

  private static String nameOf(ModelNode node) {
    // A non-host node, or null, is sorted by its String.valueOf text.
    return node instanceof Host ? ((Host) node).getHostName() : String.valueOf(node);
  }
}
