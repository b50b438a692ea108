/*
 * Defines the Map Local tool: a configuration of mappings from a source location to a local path,
 * a form that edits one mapping, and a settings table built on the up/down table helper.
 * useLocation is called with a location from outside this tool. It looks for a matching mapping
 * through LocationMatcher and opens the form on that mapping, or on a new mapping seeded with the
 * location. Along with it, it passes an edit or add listener holding the live list and the
 * configuration. A single shared ContentTypes picks a MIME type from a file's name. newFilter
 * supplies the MapLocalFilter that does the serving.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.EnabledRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.lib.LocationFormPanel;
import com.xk72.charles.gui.lib.NumberedTableModel;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatchable;
import com.xk72.net.LocationMatcher;

import java.awt.Component;
import java.awt.Event;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.Serializable;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * Tool that answers requests matching a location from a local file or directory.
 */
public class MapLocalTool extends AbstractFilterTool implements LocationUsingTool {

  /**
   * Static, so one instance is shared by every user of the tool.
   */
  static final ContentTypes contentTypes = new ContentTypes();

  public MapLocalTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.MapLocal.name"));
  }

  @Override
  public KeyStroke getAccelerator() {
    // Shift plus the platform menu key and L: Ctrl+Shift+L on Windows and Linux, Command+Shift+L
    // on macOS.
    return KeyStroke.getKeyStroke(KeyEvent.VK_L, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | Event.SHIFT_MASK);
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new MapLocalConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new MapLocalFilter();
  }

  /**
   * Opens the mapping editor for a location: edits the first mapping that matches it, or starts a
   * new one from it.
   */
  public void useLocation(Location location) {
    MapLocalConfiguration config = (MapLocalConfiguration) getConfiguration();
    List<MapLocalConfiguration.MapLocalMapping> mappings = config.getMappings();
    // The false argument is passed through to LocationMatcher.findMatch unchanged.
    MapLocalConfiguration.MapLocalMapping mapping = LocationMatcher.findMatch(location, mappings, false);
    // The form is built with a null parent, because this path opens it outside the settings panel.
    MapLocalFormPanel formPanel = new MapLocalFormPanel(null);
    if (mapping != null) {
      // indexOf compares with equals, which MapLocalMapping does not override, so it finds the
      // position of this exact object in the live list.
      formPanel.editDirect(mapping, new MapLocalEditListener(this, mappings, mappings.indexOf(mapping), config));
    } else {
      // A new mapping keeps its defaults: dest is null, matching is case-sensitive, and it is
      // enabled. Only the source comes from the location.
      mapping = new MapLocalConfiguration.MapLocalMapping();
      mapping.setSourceLocation(location);
      formPanel.editDirect(mapping, new MapLocalAddListener(this, mappings, config));
    }
  }

  public boolean isUsingLocation(Location location) {
    return LocationMatcher.matches(location, ((MapLocalConfiguration) getConfiguration()).getMappings());
  }

  /**
   * Content types by file name extension, from the Java runtime's table.
   */
  static final class ContentTypes {
    String getContentType(File file) {
      // The lookup goes by the name's extension in the Java runtime's table, so index.html gives
      // text/html. An extension the table does not list gives null, which is what the fallback
      // covers.
      String contentType = URLConnection.getFileNameMap().getContentTypeFor(file.getName());
      return contentType != null ? contentType : "application/octet-stream";
    }
  }

  /**
   * The Map Local settings: its mappings, in the order they are tried.
   */
  public static class MapLocalConfiguration extends EnabledToolConfiguration {
    private List<MapLocalMapping> mappings = new ArrayList<MapLocalMapping>();

    /** The live list. */
    public List<MapLocalMapping> getMappings() {
      return mappings;
    }

    public void setMappings(List<MapLocalMapping> mappings) {
      this.mappings = mappings;
    }

    /**
     * A source location and the local file or directory that answers it.
     */
    public static class MapLocalMapping implements Enableable, LocationMatchable, Serializable {
      private Location sourceLocation;
      private String dest;
      /**
       * New mappings default to case-sensitive matching and to being enabled.
       */
      private boolean caseSensitive = true;
      private boolean enabled = true;

      public Location getSourceLocation() {
        return sourceLocation;
      }

      public void setSourceLocation(Location sourceLocation) {
        this.sourceLocation = sourceLocation;
      }

      /** The local path. */
      public String getDest() {
        return dest;
      }

      public void setDest(String dest) {
        this.dest = dest;
      }

      public boolean isCaseSensitive() {
        return caseSensitive;
      }

      public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
      }

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public Location getLocation() {
        // Matching uses the whole source location. It is null until a source is set, as in a row
        // just made by newRow.
        return sourceLocation;
      }
    }
  }

  /**
   * Editor for one mapping: the location to map from, the local path and whether names match case.
   */
  static class MapLocalFormPanel extends AbstractSettingsFormPanel<MapLocalConfiguration.MapLocalMapping> {
    private final LocationFormPanel source = new LocationFormPanel("Map From");
    final JTextField localPath = new JTextField(25);
    private final JCheckBox caseSensitive = new JCheckBox("Case sensitive");
    private MapLocalConfiguration.MapLocalMapping value;

    MapLocalFormPanel(Component parent) {
      super("Edit Mapping", parent);
      setLayout(FormUtils.createMigLayout(null, false, false));
      add(source.getPanel());
      JPanel dest = new JPanel(new MigLayout("wrap,fill", "[label][fill,grow][]"));
      dest.setBorder(FormUtils.createTitledBorder("Map To"));
      dest.add(new JLabel("Local path:"));
      dest.add(localPath);
      JButton browse = new JButton("Choose...");
      // The browse listener is given this panel.
      browse.addActionListener(new MapLocalBrowseListener(this));
      dest.add(browse);
      // skip leaves the label column empty, so the checkbox sits under the path field, and span
      // lets it take the rest of the row.
      dest.add(caseSensitive, "skip,span");
      add(dest);
    }

    public void setValue(MapLocalConfiguration.MapLocalMapping mapping) {
      value = mapping;
      // source.setLocation may receive null, for a mapping that has no source yet.
      source.setLocation(mapping.getSourceLocation());
      localPath.setText(mapping.getDest());
      caseSensitive.setSelected(mapping.isCaseSensitive());
    }

    public MapLocalConfiguration.MapLocalMapping getValue() {
      return value;
    }

    @Override
    public boolean preSave() throws SettingsException {
      // Only the local path is checked here. An empty or whitespace-only path is rejected before
      // the base class's checks run.
      if (localPath.getText().trim().length() == 0) {
        throw new SettingsException("Local path", "Please choose a local file or directory.");
      }
      return super.preSave();
    }

    public boolean save() {
      // The mapping is changed in place, so any list already holding it sees the new values
      // without being replaced.
      value.setSourceLocation(source.getLocation());
      value.setDest(localPath.getText().trim());
      value.setCaseSensitive(caseSensitive.isSelected());
      return true;
    }
  }

  static class MySettingsPanel extends RowsToolSettingsPanel<MapLocalConfiguration, MapLocalConfiguration.MapLocalMapping> {
    MySettingsPanel(MapLocalTool tool) {
      super(tool, "MapLocal", new MappingTableModel(), MapLocalConfiguration::new, MapLocalConfiguration::getMappings, MapLocalConfiguration::setMappings);
      // Unlike the DNS Spoofing panel, this uses the up/down variant of the helper and wraps the
      // model in a NumberedTableModel. MapLocalTableSetup receives both this panel and the tool.
      AddRemoveUpDownTableHelper<MapLocalConfiguration.MapLocalMapping> helper = new AddRemoveUpDownTableHelper<MapLocalConfiguration.MapLocalMapping>(
          new NumberedTableModel<MapLocalConfiguration.MapLocalMapping>(tableModel), new MapLocalTableSetup(this, tool));
      helper.setRowEditor(new MapLocalFormPanel(this));
      pMode.tether(helper);
      add(helper.getPanel());
    }
  }

  static class MappingTableModel extends EnabledRowsTableModel<MapLocalConfiguration.MapLocalMapping> {
    MappingTableModel() {
      super("", "Map From", "Local Path");
    }

    protected Object getText(MapLocalConfiguration.MapLocalMapping row, int column) {
      // String.valueOf shows a null source as the text "null" rather than throwing. Column 1 gives
      // the source, and every other column that reaches getText gives the local path.
      return column == 1 ? String.valueOf(row.getSourceLocation()) : row.getDest();
    }

    public MapLocalConfiguration.MapLocalMapping newRow() {
      return new MapLocalConfiguration.MapLocalMapping();
    }
  }
}
