package com.xk72.net;

import java.util.Comparator;

/**
 * Orders location patterns by host, then by their whole text, ignoring case; a missing location
 * comes first.
 */
public class LocationPatternComparator implements Comparator<LocationMatchable> {
  
  @Override
  public int compare(LocationMatchable a, LocationMatchable b) {
    Location la = a.getLocation();
    Location lb = b.getLocation();
    if (la == null || lb == null) {
      return la == lb ? 0 : la == null ? -1 : 1;
    }
    // A missing host sorts as empty, before any named host; the full text breaks ties, for example
    // by port or path.
    String ha = la.getHost() != null ? la.getHost() : "";
    String hb = lb.getHost() != null ? lb.getHost() : "";
    int c = ha.compareToIgnoreCase(hb);
    return c != 0 ? c : la.toString().compareToIgnoreCase(lb.toString());
  }
}
