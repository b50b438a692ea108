/*
 * Keeps the throttle settings: a global setting that starts as a copy of the first fixed preset, a
 * flag for throttling listed hosts one by one, the host list and the user's own presets.
 * ThrottleSetting holds the six numbers, ThrottlePreset adds a name and shows itself by it, and
 * PermanentThrottlePreset marks the fixed ones by type alone. The global setting is replaced whole
 * through configure, while the host holder and the preset list are handed out live, so callers
 * that change them change this configuration.
 */
package com.xk72.charles.config;

import com.xk72.net.Location;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * How the proxy slows traffic down: one global throttle, or one per selected host, and the presets to pick them from.
 */
public class ThrottlingConfiguration implements Configuration {
  /** The fixed presets; they cannot be removed. */
  public static final PermanentThrottlePreset[] PERMANENT_PRESETS = {
    new PermanentThrottlePreset("56 kbps Modem", 56, 33.6, 95, 95, 200, 576),
    new PermanentThrottlePreset("256 kbps ISDN/DSL", 256, 256, 95, 95, 50, 1500),
    new PermanentThrottlePreset("512 kbps ISDN/DSL", 512, 512, 95, 95, 50, 1500),
    new PermanentThrottlePreset("2 Mbps ADSL", 2048, 512, 95, 95, 30, 1500),
    new PermanentThrottlePreset("8 Mbps ADSL2", 8192, 1024, 95, 95, 20, 1500),
    new PermanentThrottlePreset("32 Mbps VDSL", 32768, 8192, 95, 95, 10, 1500),
    new PermanentThrottlePreset("100 Mbps Fibre", 102400, 51200, 95, 95, 5, 1500),
    new PermanentThrottlePreset("3G", 1536, 768, 100, 100, 100, 1500),
    new PermanentThrottlePreset("4G", 20480, 10240, 100, 100, 50, 1500),
  };

  /**
   * Built through the copy constructor, so this is a plain, unnamed ThrottleSetting and not the
   * preset object: editing it leaves PERMANENT_PRESETS[0] unchanged, yet contentEquals still finds
   * it equal to that preset.
   */
  private ThrottleSetting globalThrottleSetting = new ThrottleSetting(PERMANENT_PRESETS[0]);
  /** Whether only the hosts listed are throttled, each by its own setting. */
  private boolean selectedHosts;
  /**
   * There is no setter for this field, so the host list changes only through getHosts().getList()
   * or getHosts().setList.
   */
  private ThrottleHosts hosts = new ThrottleHosts();
  /**
   * getCustomPresets returns this list itself, so adding to it adds a preset at once.
   */
  private List<ThrottlePreset> customPresets = new ArrayList<>();

  /** Makes the setting the global throttle. */
  public void configure(ThrottleSetting setting) {
    // Keeps the caller's object rather than a copy, so later edits to it change the global
    // throttle; a preset passed here keeps its name and type.
    this.globalThrottleSetting = setting;
  }

  public ThrottleSetting getGlobalThrottleSetting() {
    return globalThrottleSetting;
  }

  public boolean isSelectedHosts() {
    return selectedHosts;
  }

  public void setSelectedHosts(boolean selectedHosts) {
    this.selectedHosts = selectedHosts;
  }

  public ThrottleHosts getHosts() {
    return hosts;
  }

  public List<ThrottlePreset> getCustomPresets() {
    return customPresets;
  }

  public void setCustomPresets(List<ThrottlePreset> customPresets) {
    // Copies the list, so later changes to the caller's list do not reach here; a null argument
    // throws NullPointerException from the ArrayList copy constructor.
    this.customPresets = new ArrayList<>(customPresets);
  }

  /** Bandwidths in kilobits per second, utilisation in percent, latency in milliseconds and the MTU in bytes. */
  public static class ThrottleSetting implements Serializable {
    private double bandwidthDown;
    private double bandwidthUp;
    /**
     * These defaults of 100% utilisation and a 1500-byte MTU apply only after the no-argument
     * constructor; the other constructors set all six fields.
     */
    private int utilisationDown = 100;
    private int utilisationUp = 100;
    private int latency;
    private int mtu = 1500;

    /**
     * Starts with 0 bandwidth both ways, 0 ms latency, 100% utilisation and a 1500-byte MTU, to be
     * filled in by the setters.
     */
    public ThrottleSetting() {
    }

    /**
     * Copies all six values, so the result shares no state with s and drops a preset's name and
     * subclass; a null s throws NullPointerException.
     */
    ThrottleSetting(ThrottleSetting s) {
      this(s.bandwidthDown, s.bandwidthUp, s.utilisationDown, s.utilisationUp, s.latency, s.mtu);
    }

    ThrottleSetting(double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
      this.bandwidthDown = bandwidthDown;
      this.bandwidthUp = bandwidthUp;
      this.utilisationDown = utilisationDown;
      this.utilisationUp = utilisationUp;
      this.latency = latency;
      this.mtu = mtu;
    }

    public double getBandwidthDown() {
      return bandwidthDown;
    }

    public void setBandwidthDown(double bandwidthDown) {
      this.bandwidthDown = bandwidthDown;
    }

    public double getBandwidthUp() {
      return bandwidthUp;
    }

    public void setBandwidthUp(double bandwidthUp) {
      this.bandwidthUp = bandwidthUp;
    }

    public int getUtilisationDown() {
      return utilisationDown;
    }

    public void setUtilisationDown(int utilisationDown) {
      this.utilisationDown = utilisationDown;
    }

    public int getUtilisationUp() {
      return utilisationUp;
    }

    public void setUtilisationUp(int utilisationUp) {
      this.utilisationUp = utilisationUp;
    }

    public int getLatency() {
      return latency;
    }

    public void setLatency(int latency) {
      this.latency = latency;
    }

    public int getMtu() {
      return mtu;
    }

    public void setMtu(int mtu) {
      this.mtu = mtu;
    }

    @Override
    public String toString() {
      // Utilisation and MTU are left out: 56 down, 33.6 up and 200 ms print as "56/33.6 kbps, 200
      // ms".
      return kbps(bandwidthDown) + "/" + kbps(bandwidthUp) + " kbps, " + latency + " ms";
    }

    private static String kbps(double n) {
      // A whole value loses its ".0" through the long cast, so 2048.0 prints as 2048, while 33.6
      // fails the equality test and keeps its fraction.
      return n == (long) n ? String.valueOf((long) n) : String.valueOf(n);
    }
  }

  /** A named setting, shown by its name. */
  public static class ThrottlePreset extends ThrottleSetting {
    private String name;

    /**
     * Leaves the name null until setName, so toString returns null for such a preset until then.
     */
    public ThrottlePreset() {
    }

    ThrottlePreset(String name, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
      super(bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
      this.name = name;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    /** Whether the setting throttles exactly as this preset does, whatever the names. */
    public boolean contentEquals(ThrottleSetting s) {
      // Compares all six values with exact == on the doubles, ignoring name and class, so a plain
      // ThrottleSetting copied from a preset matches it; a null s throws NullPointerException.
      return getBandwidthDown() == s.getBandwidthDown() && getBandwidthUp() == s.getBandwidthUp()
          && getUtilisationDown() == s.getUtilisationDown() && getUtilisationUp() == s.getUtilisationUp()
          && getLatency() == s.getLatency() && getMtu() == s.getMtu();
    }

    @Override
    public String toString() {
      // The bare name replaces the kbps summary inherited from ThrottleSetting, so lists of
      // presets show names only.
      return name;
    }
  }

  /** One of the fixed presets. */
  public static class PermanentThrottlePreset extends ThrottlePreset {
    /**
     * Package-private, so only code in this package can make a fixed preset; the class adds no
     * state or behaviour to ThrottlePreset.
     */
    PermanentThrottlePreset(String name, double bandwidthDown, double bandwidthUp, int utilisationDown, int utilisationUp, int latency, int mtu) {
      super(name, bandwidthDown, bandwidthUp, utilisationDown, utilisationUp, latency, mtu);
    }
  }

  /** A host throttled by its own setting, or by the global one when the setting is null. */
  public static class ThrottleHost implements Serializable {
    private Location location;
    private ThrottleSetting throttle;

    public Location getLocation() {
      return location;
    }

    public void setLocation(Location location) {
      this.location = location;
    }

    public ThrottleSetting getThrottle() {
      return throttle;
    }

    public void setThrottle(ThrottleSetting throttle) {
      this.throttle = throttle;
    }
  }

  /** The hosts throttled one by one. */
  public static class ThrottleHosts implements Serializable {
    private List<ThrottleHost> list = new ArrayList<>();

    public List<ThrottleHost> getList() {
      return list;
    }

    public void setList(List<ThrottleHost> list) {
      // Copies the given list, so the caller keeps no handle on it; a null list throws
      // NullPointerException.
      this.list = new ArrayList<>(list);
    }
  }
}
