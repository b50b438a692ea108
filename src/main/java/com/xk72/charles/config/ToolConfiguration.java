/*
 * Maps each tool name to its configuration in a HashMap: getConfig returns null for a name never
 * set, and setConfig replaces any earlier entry under that name.
 */
package com.xk72.charles.config;

import java.util.HashMap;
import java.util.Map;

/**
 * Each tool's own configuration, by the tool's name.
 */
public class ToolConfiguration implements Configuration {
  private Map<String, Configuration> configs = new HashMap<>();

  public Configuration getConfig(String name) {
    return configs.get(name);
  }

  public void setConfig(String name, Configuration config) {
    configs.put(name, config);
  }
}
