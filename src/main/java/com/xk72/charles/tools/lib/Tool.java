package com.xk72.charles.tools.lib;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.config.ToolConfiguration;
import com.xk72.charles.gui.settings.SettingsPanel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.KeyStroke;

/**
 * A tool of the proxy: it has a name, its own settings kept in the tool configuration under that
 * name, and may be turned on and off.
 */
public abstract class Tool {
  public final CharlesContext ctx;
  private final String name;
  /**
   * Copy-on-write: a listener may be added while events are fired; each firing walks the list as
   * it was when it began.
   */
  private final List<ToolListener> listeners = new CopyOnWriteArrayList<ToolListener>();

  public Tool(String name) {
    this.name = name;
    this.ctx = CharlesContext.getInstance();
  }

  public String getName() {
    return name;
  }

  /**
   * By default a tool can be neither activated nor active, and activate does nothing.
   */
  public boolean isSupportsActivate() {
    return false;
  }

  public void activate(boolean activate) {
  }

  public boolean isActive() {
    return false;
  }

  /**
   * Brings the tool in line with its configuration.
   */
  public void update() {
  }

  public KeyStroke getAccelerator() {
    return null;
  }

  public boolean hasSettingsPanel() {
    return false;
  }

  public SettingsPanel getSettingsPanel() {
    return null;
  }

  /**
   * The tool's saved settings; a tool that has none yet gets new ones, kept in the configuration.
   */
  public Configuration getConfiguration() {
    ToolConfiguration tools = ctx.getConfiguration().getToolConfiguration();
    // Locked on the tool configuration so two threads cannot both create and store settings for
    // the same name.
    synchronized (tools) {
      Configuration config = tools.getConfig(name);
      if (config == null) {
        config = newConfiguration();
        tools.setConfig(name, config);
      }
      return config;
    }
  }

  /**
   * Must return the type the tool's own code casts its configuration to, as in
   * RowsToolSettingsPanel.
   */
  protected abstract Configuration newConfiguration();

  public void addToolListener(ToolListener listener) {
    listeners.add(listener);
  }

  protected void fireToolActivated() {
    for (ToolListener listener : listeners) {
      listener.toolActivated(this);
    }
  }

  protected void fireToolDeactivated() {
    for (ToolListener listener : listeners) {
      listener.toolDeactivated(this);
    }
  }
}
