/*
 * Defines the DNS Spoofing tool's settings and their editor. The configuration holds a list of
 * entries, each pairing a host name with an address. A table model shows each entry's name and
 * address. A form validates one entry and writes it back. The settings panel puts the table model
 * into an add/remove helper and uses the form as the row editor. setValue hands the form the
 * entry, preSave must pass, and then save copies the trimmed text into that same entry. newFilter
 * gives this tool to a DnsSpoofFilter, which applies the entries to traffic.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.gui.lib.EnabledRowsTableModel;
import com.xk72.charles.gui.lib.AbstractSettingsFormPanel;
import com.xk72.charles.gui.lib.AddRemoveTableHelper;
import com.xk72.charles.gui.lib.FormUtils;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.lib.Enableable;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.net.Location;
import com.xk72.net.LocationMatchable;

import java.awt.Component;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Tool that sends requests for chosen host names to chosen addresses instead of resolving them.
 */
public class DNSSpoofingTool extends AbstractFilterTool {

  public DNSSpoofingTool() {
    // The display name is read from the resource bundle under the tools.DNSSpoofing.name key.
    super(CharlesContext.getInstance().getBundle().getString("tools.DNSSpoofing.name"));
  }

  public SettingsPanel getSettingsPanel() {
    return new MySettingsPanel(this);
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  protected Configuration newConfiguration() {
    return new DNSSpoofingConfiguration();
  }

  protected CharlesToolFilter newFilter() {
    return new DnsSpoofFilter(this);
  }

  /**
   * The DNS Spoofing settings: the host names and their addresses, the first match winning.
   */
  public static class DNSSpoofingConfiguration extends EnabledToolConfiguration {
    /**
     * Starts empty, so a fresh configuration spoofs nothing. getSpoofs returns this same list
     * object, so changes made to it change the configuration directly, and setSpoofs replaces the
     * reference.
     */
    private List<DNSSpoof> spoofs = new ArrayList<DNSSpoof>();

    public List<DNSSpoof> getSpoofs() {
      return spoofs;
    }

    public void setSpoofs(List<DNSSpoof> spoofs) {
      this.spoofs = spoofs;
    }

    /**
     * A host name (wildcards allowed) and the address it is sent to.
     */
    public static class DNSSpoof implements Enableable, LocationMatchable, Serializable {
      private String name;
      private String address;
      /**
       * New entries start enabled, so a row added from the table takes effect as soon as it is
       * saved.
       */
      private boolean enabled = true;

      public String getName() {
        return name;
      }

      public void setName(String name) {
        this.name = name;
      }

      public String getAddress() {
        return address;
      }

      public void setAddress(String address) {
        this.address = address;
      }

      public boolean isEnabled() {
        return enabled;
      }

      public void setEnabled(boolean enabled) {
        this.enabled = enabled;
      }

      public Location getLocation() {
        // Only the host argument of the Location is filled in, from name; the other four arguments
        // are null.
        return new Location(null, name, null, null, null);
      }
    }
  }

  static class MySettingsPanel extends RowsToolSettingsPanel<DNSSpoofingConfiguration, DNSSpoofingConfiguration.DNSSpoof> {
    MySettingsPanel(DNSSpoofingTool tool) {
      // The factory, getter and setter give the base panel a way to make a configuration and to
      // read and replace its spoofs list.
      super(tool, "DNSSpoofing", new SpoofTableModel(), DNSSpoofingConfiguration::new, DNSSpoofingConfiguration::getSpoofs, DNSSpoofingConfiguration::setSpoofs);
      AddRemoveTableHelper<DNSSpoofingConfiguration.DNSSpoof> helper = new AddRemoveTableHelper<DNSSpoofingConfiguration.DNSSpoof>(tableModel);
      helper.setRowEditor(new DNSSpoofFormPanel(this));
      helper.setBorderTitle("Spoofs");
      pMode.tether(helper);
      add(helper.getPanel());
    }
  }

  static class SpoofTableModel extends EnabledRowsTableModel<DNSSpoofingConfiguration.DNSSpoof> {
    SpoofTableModel() {
      super("", "Host Name", "Address");
    }

    protected Object getText(DNSSpoofingConfiguration.DNSSpoof row, int column) {
      // Column 1 gives the host name, and every other column that reaches getText, including
      // column 2, gives the address.
      return column == 1 ? row.getName() : row.getAddress();
    }

    public DNSSpoofingConfiguration.DNSSpoof newRow() {
      return new DNSSpoofingConfiguration.DNSSpoof();
    }
  }

  static class DNSSpoofFormPanel extends AbstractSettingsFormPanel<DNSSpoofingConfiguration.DNSSpoof> {
    private final JTextField name = new JTextField(20);
    private final JTextField address = new JTextField(20);
    private DNSSpoofingConfiguration.DNSSpoof value;

    DNSSpoofFormPanel(Component parent) {
      super("Edit DNS Spoof", parent);
      setLayout(FormUtils.createMigLayout(null, false, false));
      JPanel panel = new JPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
      panel.add(new JLabel("Host name:"));
      panel.add(name);
      panel.add(new JLabel("Address:"));
      panel.add(address);
      add(panel);
    }

    public void setValue(DNSSpoofingConfiguration.DNSSpoof spoof) {
      // The entry is kept so that save writes into the same object that was passed in here.
      value = spoof;
      name.setText(spoof.getName());
      address.setText(spoof.getAddress());
    }

    public DNSSpoofingConfiguration.DNSSpoof getValue() {
      return value;
    }

    @Override
    public boolean preSave() throws SettingsException {
      if (name.getText().trim().length() == 0) {
        throw new SettingsException("Host name", "Please enter a host name.");
      }
      // An empty address is turned into an exception so that it ends in the same Address error as
      // an unresolvable one. The empty check is needed because InetAddress.getByName("") returns
      // the loopback address instead of failing.
      try {
        if (address.getText().trim().length() == 0) {
          throw new IllegalArgumentException();
        }
        InetAddress.getByName(address.getText().trim());
      } catch (Exception e) {
        throw new SettingsException("Address", "The address is not a valid host name or IP address.");
      }
      // The base class's own checks run only after both fields have passed.
      return super.preSave();
    }

    public boolean save() {
      // The stored values are the trimmed strings, the same ones preSave validated.
      value.setName(name.getText().trim());
      value.setAddress(address.getText().trim());
      return true;
    }
  }
}
