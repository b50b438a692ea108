package com.xk72.charles.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The addresses and subnets, such as "192.168.2.35" or "192.168.2.0/24", that may use the proxy besides this machine.
 */
public class AccessControlConfiguration implements Configuration {
  private List<String> ipRanges = new ArrayList<>();

  public List<String> getIpRanges() {
    return ipRanges;
  }

  public void setIpRanges(List<String> ipRanges) {
    // The list is copied, so later changes to the caller's list do not reach the settings.
    this.ipRanges = new ArrayList<>(ipRanges);
  }
}
