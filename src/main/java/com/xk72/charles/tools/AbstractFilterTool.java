/*
 * Ties a tool's active state to a filter installed in the proxy manager. activate flips the
 * configuration's enabled flag, then update adds or removes the filter and fires activated or
 * deactivated, and the configuration is saved. Subclasses supply the filter through newFilter and
 * can narrow when the configuration counts as active.
 */
package com.xk72.charles.tools;

import com.xk72.charles.config.Configuration;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;

/**
 * Most tools need to have an active filter while enabled.  This provides a convenient base class.
 */
@SuppressWarnings({"SimplifiableIfStatement", "ConstantIfStatement", "StatementWithEmptyBody"})
public abstract class AbstractFilterTool extends SettingsPanelTool
{
  // Non-null exactly while the tool is active; update is the only place shown that sets or clears
  // it.
  protected CharlesToolFilter filter;

  public AbstractFilterTool(String name)
  {
    super(name);
  }

  // Does nothing if already active; otherwise restricts the tool to selected locations when the
  // configuration supports it, then enables it.
  public void activatePreferSelectedHosts()
  {
    if (isActive())
    {
      return;
    }

    final Configuration configuration = getConfiguration();
    if (configuration instanceof SelectedHostsToolConfiguration)
    {
      ((SelectedHostsToolConfiguration) configuration).setUseSelectedLocations(true);
    }
    activate(true);
  }

  @Override
  public boolean isSupportsActivate()
  {
    return true;
  }

  @Override
  public void activate(boolean activate)
  {
    // The configuration must be an EnabledToolConfiguration or the cast throws ClassCastException.
    final EnabledToolConfiguration configuration = (EnabledToolConfiguration) getConfiguration();
    // When the flag already has the requested value, nothing is updated or saved.
    if (configuration.isToolEnabled() != activate)
    {
      configuration.setToolEnabled(activate);
      update();
      ctx.saveConfig();
    }
  }

  protected boolean isActiveConfiguration(EnabledToolConfiguration configuration)
  {
    return configuration.isToolEnabled();
  }

  @Override
  public void update()
  {
    final EnabledToolConfiguration configuration = (EnabledToolConfiguration) getConfiguration();
    if (isActiveConfiguration(configuration))
    {
      if (!isActive())
      {
        // A new filter is created and added only on the inactive-to-active transition; later
        // updates reuse it.
        filter = newFilter();
        ctx.getProxyManager().addFilter(filter);
        fireToolActivated();
      }
      // Runs on every update while active, so configuration edits reach the installed filter.
      filter.update(configuration);
    }
    else
    {
      if (isActive())
      {
        // The filter is removed from the proxy manager before the field is cleared, because
        // isActive depends on that field.
        ctx.getProxyManager().removeFilter(filter);
        filter = null;
        fireToolDeactivated();
      }
    }
  }

  @Override
  public boolean isActive()
  {
    return (filter == null) ? false : true;
  }

  protected abstract CharlesToolFilter newFilter();
}
