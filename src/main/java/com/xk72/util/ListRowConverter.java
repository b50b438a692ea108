package com.xk72.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands configuration lists to settings tables as new lists, so that editing the rows leaves the
 * configuration's own list alone until it is saved.
 */
public final class ListRowConverter {
  
  private ListRowConverter() {
  }
  
  /** A new list holding the elements of the list; empty when it is null. */
  public static <T> List<T> convert(List<? extends T> list) {
    // Only the list is copied: the rows still share their element objects with the configuration.
    return list != null ? new ArrayList<>(list) : new ArrayList<>();
  }
  
  /** Equal, where two nulls are equal. */
  public static boolean isEqual(Object a, Object b) {
    // equals is only called on a non-null a.
    return a == null ? b == null : a.equals(b);
  }
}
