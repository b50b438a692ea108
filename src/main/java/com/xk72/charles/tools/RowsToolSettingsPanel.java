/*
 * Ties a tool's configuration to a table of enableable rows through three functions that the
 * subclass passes in: one makes a new configuration, one reads its row list into the table model,
 * and one writes the table's rows back into a configuration. The bundle key picks both the blurb
 * and the help text.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.EnabledRowsTableModel;
import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.util.ListRowConverter;

import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Settings panel of a tool whose settings are one list of rows in a table (DNS Spoofing, Map Local,
 * Port Forwarding, Breakpoints); its blurb and help are the bundle's tools.KEY.blurb and tools.KEY.help.
 */
public abstract class RowsToolSettingsPanel<C extends EnabledToolConfiguration, R extends Enableable> extends EnabledToolSettingsPanel<C> {
  protected final Tool tool;
  protected final EnabledRowsTableModel<R> tableModel;
  private final Supplier<C> newConfiguration;
  private final Function<C, List<R>> getRows;
  private final BiConsumer<C, List<R>> setRows;

  protected RowsToolSettingsPanel(Tool tool, String key, EnabledRowsTableModel<R> tableModel, Supplier<C> newConfiguration, Function<C, List<R>> getRows,
      BiConsumer<C, List<R>> setRows) {
    // The title is the tool's name, and the blurb comes from the bundle under tools.KEY.blurb, so
    // a missing key fails here.
    super(tool.getName(), CharlesContext.getInstance().getBundle().getString("tools." + key + ".blurb"));
    this.tool = tool;
    this.tableModel = tableModel;
    this.newConfiguration = newConfiguration;
    this.getRows = getRows;
    this.setRows = setRows;
    setHelp(ctx.getBundle().getString("tools." + key + ".help"));
  }

  @SuppressWarnings("unchecked")
  protected C getConfiguration() {
    // The cast is unchecked, so a configuration of another type fails only where a caller uses it
    // as C.
    return (C) tool.getConfiguration();
  }

  protected C newConfiguration() {
    return newConfiguration.get();
  }

  protected void configurationUpdated() {
    tool.update();
  }

  protected void populate(C config) {
    // The configuration is given the table model's current rows through the subclass's setter.
    setRows.accept(config, tableModel.getRows());
  }

  protected void importConfiguration(C config) {
    // Replaces the table's rows with the configuration's list as ListRowConverter returns it.
    tableModel.setRows(ListRowConverter.convert(getRows.apply(config)));
  }
}
