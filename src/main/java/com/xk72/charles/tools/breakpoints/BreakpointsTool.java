/*
 * Supplies the Breakpoints tool: its configuration is a list of Breakpoint rows, edited in
 * MySettingsPanel through BreakpointTableModel and BreakpointFormPanel. Traffic is checked by the
 * BreakpointsFilter that newFilter makes. A held exchange reaches the window through
 * fireBreakpoint, which passes the session to a BreakpointFireTask on the event thread.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.EnabledRowsTableModel;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.AbstractFilterTool;
import com.xk72.charles.tools.CharlesToolFilter;
import com.xk72.charles.tools.RowsToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatchable;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Tool that holds matching requests or responses until the user executes, aborts or cancels them
 * in the Breakpoints window.
 */
public class BreakpointsTool extends AbstractFilterTool {

  /** The open Breakpoints window, or null; BreakpointFireTask makes it. */
  BreakpointsFrame breakpointsFrame;

  public BreakpointsTool() {
    // This name is also the key under which Tool.getConfiguration keeps the tool's settings.
    super(CharlesContext.getInstance().getBundle().getString("tools.Breakpoints.name"));
  }

  @Override
  public KeyStroke getAccelerator() {
    // Shift plus the platform's menu shortcut key plus K, which is Ctrl-Shift-K on Windows and
    // Cmd-Shift-K on macOS.
    return KeyStroke.getKeyStroke(KeyEvent.VK_K, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | KeyEvent.SHIFT_MASK);
  }

  /**
   * Each call builds a new panel bound to this tool.
   */
  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  /**
   * Tool.getConfiguration calls this only when the tool configuration has nothing stored under
   * this tool's name, then stores the result.
   */
  protected Configuration newConfiguration() {
    return new BreakpointsConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new BreakpointsFilter(this);
  }

  /**
   * Called on the proxy thread that then waits for the session; the window is reached on the event
   * thread.
   */
  void fireBreakpoint(BreakpointSession session) {
    // invokeLater returns at once, so this call never blocks. The task runs later on the event
    // thread, in the order the tasks were posted.
    SwingUtilities.invokeLater(new BreakpointFireTask(this, session));
  }

  /**
   * The Breakpoints settings: the locations to break at.
   */
  public static class BreakpointsConfiguration extends EnabledToolConfiguration {
    /**
     * Starts empty. setBreakpoints keeps the very list it is given, so later changes to that list
     * show here.
     */
    private List<Breakpoint> breakpoints = new ArrayList<Breakpoint>();

    public List<Breakpoint> getBreakpoints() {
      return breakpoints;
    }

    public void setBreakpoints(List<Breakpoint> breakpoints) {
      this.breakpoints = breakpoints;
    }

    /**
     * A location, optionally one request method (the scheme), and whether its requests, its
     * responses or both are held.
     */
    public static class Breakpoint implements Enableable, LocationMatchable, Serializable {
      private Location location;
      /**
       * Null when the form's method field is left blank; see save.
       */
      private String scheme;
      /**
       * A new breakpoint is enabled and holds both requests and responses until the user changes
       * it.
       */
      private boolean request = true;
      private boolean response = true;
      private boolean enabled = true;

      public Location getLocation() {
        return location;
      }

      public void setLocation(Location location) {
        this.location = location;
      }

      public String getScheme() {
        return scheme;
      }

      public void setScheme(String scheme) {
        this.scheme = scheme;
      }

      public boolean isRequest() {
        return request;
      }

      public void setRequest(boolean request) {
        this.request = request;
      }

      public boolean isResponse() {
        return response;
      }

      public void setResponse(boolean response) {
        this.response = response;
      }

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }
    }
  }

  static class MySettingsPanel extends RowsToolSettingsPanel<BreakpointsConfiguration, BreakpointsConfiguration.Breakpoint> {
    MySettingsPanel(BreakpointsTool tool) {
      // The key "Breakpoints" selects tools.Breakpoints.blurb and tools.Breakpoints.help, and the
      // method references bind the panel to this configuration's breakpoint list.
      super(tool, "Breakpoints", new BreakpointTableModel(), BreakpointsConfiguration::new, BreakpointsConfiguration::getBreakpoints, BreakpointsConfiguration::setBreakpoints);
      AddRemoveTableHelper<BreakpointsConfiguration.Breakpoint> helper = new AddRemoveTableHelper<BreakpointsConfiguration.Breakpoint>(tableModel);
      helper.setRowEditor(new BreakpointFormPanel(this));
      helper.setBorderTitle("Breakpoints");
      pMode.tether(helper);
      add(helper.getPanel());
    }

    /**
     * Editor for one breakpoint: its location with the method, and what it holds.
     */
    static class BreakpointFormPanel extends AbstractSettingsFormPanel<BreakpointsConfiguration.Breakpoint> {
      final JTextField scheme = new JTextField(8);
      private final LocationFormPanel location;
      private final JCheckBox request = new JCheckBox("Request");
      private final JCheckBox response = new JCheckBox("Response");
      private BreakpointsConfiguration.Breakpoint value;

      BreakpointFormPanel(MySettingsPanel settingsPanel) {
        super("Edit Breakpoint", settingsPanel);
        setLayout(FormUtils.createMigLayout(null, false, false));
        location = new BreakpointSchemePanelRow(this, settingsPanel);
        location.getPanel().setBorder(FormUtils.createTitledBorder("Location"));
        // These are MigLayout constraints: skip one cell, then split the next one so that both
        // check boxes share it.
        location.getPanel().add(request, "skip,split 2");
        location.getPanel().add(response);
        add(location.getPanel());
      }

      /**
       * Keeps the row itself rather than a copy, so edits reach it only through save. The
       * breakpoint must not be null.
       */
      public void setValue(BreakpointsConfiguration.Breakpoint breakpoint) {
        value = breakpoint;
        location.setLocation(breakpoint.getLocation());
        scheme.setText(breakpoint.getScheme());
        request.setSelected(breakpoint.isRequest());
        response.setSelected(breakpoint.isResponse());
      }

      public BreakpointsConfiguration.Breakpoint getValue() {
        return value;
      }

      /**
       * setValue must have run first. A blank or all-space method is stored as null, and " GET "
       * is stored as "GET". Nothing is checked here, so the result is true in every case.
       */
      public boolean save() {
        value.setLocation(location.getLocation());
        value.setScheme(scheme.getText().trim().length() > 0 ? scheme.getText().trim() : null);
        value.setRequest(request.isSelected());
        value.setResponse(response.isSelected());
        return true;
      }
    }
  }

  static class BreakpointTableModel extends EnabledRowsTableModel<BreakpointsConfiguration.Breakpoint> {
    BreakpointTableModel() {
      // getText's cases name columns 1 to 3, and its default serves column 4.
      super("", "Location", "Scheme", "Request", "Response");
    }

    @Override
    public Class<?> getColumnClass(int column) {
      // Columns 3 and 4 report Boolean, so JTable draws their values as check boxes.
      return column >= 3 ? Boolean.class : super.getColumnClass(column);
    }

    protected Object getText(BreakpointsConfiguration.Breakpoint row, int column) {
      switch (column) {
        case 1:
          // String.valueOf turns a missing location into the text "null" instead of throwing.
          return String.valueOf(row.getLocation());
        case 2:
          return row.getScheme();
        case 3:
          return Boolean.valueOf(row.isRequest());
        default:
          return Boolean.valueOf(row.isResponse());
      }
    }

    public BreakpointsConfiguration.Breakpoint newRow() {
      // The new row takes Breakpoint's defaults: enabled, holding both directions, with no
      // location or method.
      return new BreakpointsConfiguration.Breakpoint();
    }
  }
}
