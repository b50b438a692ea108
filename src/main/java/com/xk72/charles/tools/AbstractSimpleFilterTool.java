/*
 * Filter tool whose configuration keeps a set of selected host locations. Selecting or deselecting
 * a location changes the configuration, reruns update and saves. isActiveFor lets the filter limit
 * itself to matching events, and isActiveConfiguration makes the tool inactive when it is
 * restricted to locations but none is enabled. The nested settings panel edits the same
 * configuration and calls back into update.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.tools.gui.SelectedHostsToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatcher;
import com.xk72.proxy.ProxyEvent;

public abstract class AbstractSimpleFilterTool extends AbstractFilterTool implements LocationSelectingTool
{
  public AbstractSimpleFilterTool(String name)
  {
    super(name);
  }

  /* implementation of LocationSelectingTool */
  @Override
  public boolean selectLocation(Location location)
  {
    final SelectedHostsToolConfiguration config = (SelectedHostsToolConfiguration) getConfiguration();
    // True only when the configuration changed; then the filter is updated and the configuration
    // saved. False leaves everything as it was.
    if (config.selectLocation(location))
    {
      update();
      ctx.saveConfig();
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public boolean deselectLocation(Location location)
  {
    final SelectedHostsToolConfiguration config = (SelectedHostsToolConfiguration) getConfiguration();
    if (config.deselectLocation(location))
    {
      update();
      ctx.saveConfig();
      return true;
    }
    else
    {
      return false;
    }
  }

  @Override
  public boolean isSelectedLocation(Location location)
  {
    // Checks the location against the patterns regardless of whether the tool is enabled.
    return LocationMatcher.matches(location, ((SelectedHostsToolConfiguration) getConfiguration()).getLocations().getLocationPatterns());
  }

  /**
   * When the tool is disabled or not restricted to selected locations, every event qualifies;
   * otherwise the event's location must match an enabled pattern.
   */
  protected boolean isActiveFor(ProxyEvent event)
  {
    final SelectedHostsToolConfiguration config = (SelectedHostsToolConfiguration) getConfiguration();
    if (config.isToolEnabled() && config.isUseSelectedLocations())
    {
      return LocationMatcher.matches(event.toLocation(), config.getLocations().getLocationPatterns());
    }
    else
    {
      return true;
    }
  }

  protected abstract String getBlurb();

  protected abstract String getHelp();

  @Override
  public boolean hasSettingsPanel()
  {
    return true;
  }

  @Override
  public SettingsPanel getSettingsPanel()
  {
    return new MySettingsPanel(this, getName(), getBlurb());
  }

  @Override
  protected Configuration newConfiguration()
  {
    return new SelectedHostsToolConfiguration();
  }

  @Override
  protected boolean isActiveConfiguration(EnabledToolConfiguration configuration)
  {
    if (super.isActiveConfiguration(configuration))
    {
      final SelectedHostsToolConfiguration selectedHostsToolConfiguration = (SelectedHostsToolConfiguration) configuration;
      // In restricted mode with no location enabled, this returns false, so update removes the
      // filter even though the tool is marked enabled.
      if (selectedHostsToolConfiguration.isToolEnabled() && selectedHostsToolConfiguration.isUseSelectedLocations())
      {
        // discard this if no locations are selected
        return selectedHostsToolConfiguration.getLocations().isAnyEnabled();
      }
      else
      {
        return true;
      }
    }
    else
    {
      return false;
    }
  }

  /**
   * Binds the generic selected-hosts panel to this tool: it reads the tool's live configuration,
   * and any edit made through it triggers the tool's update.
   */
  class MySettingsPanel extends SelectedHostsToolSettingsPanel<SelectedHostsToolConfiguration>
  {
    final AbstractSimpleFilterTool owner;

    public MySettingsPanel(AbstractSimpleFilterTool tool, String toolName, String toolBlurb)
    {
      super(toolName, toolBlurb);
      owner = tool;
    }

    @Override
    protected SelectedHostsToolConfiguration getConfiguration()
    {
      return (SelectedHostsToolConfiguration) owner.getConfiguration();
    }

    @Override
    protected SelectedHostsToolConfiguration newConfiguration()
    {
      return new SelectedHostsToolConfiguration();
    }

    @Override
    protected void afterModePanel()
    {
    }

    @Override
    protected void configurationUpdated()
    {
      // Re-evaluates activation, so panel edits can install or remove the filter.
      owner.update();
    }

    @Override
    public String getHelp()
    {
      return owner.getHelp();
    }
  }
}
