/*
 * Lets the user tick sections of the running configuration and either write them to an XML file or
 * read such a file and set the ticked sections back. getOptions builds the list of Option objects:
 * the fixed sections first, then one per tool with a settings panel. The dialog makes one check
 * box per option under a select-all box, and selected() maps the ticked boxes back to options.
 * Each Option moves one section between a CharlesConfiguration and a CharlesExport. exportTo goes
 * from the running configuration to a CharlesExport and then to the file. importFrom goes from the
 * file to the running configuration, then saves it.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.*;
import com.xk72.charles.export.ExportFileChooser;
import com.xk72.charles.tools.lib.Tool;
import com.xk72.util.XmlSerializer;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

/**
 * Imports and exports several sections of the settings at once, each section an Option ticked in
 * the dialog.
 */
public class ImportExportDialog extends JDialog {

  /**
   * One section of the settings; the get and set pairs read and write that section on a whole
   * configuration or on an export, and importFrom treats a null from either get as a section the
   * file does not hold.
   */
  public interface Option<T extends Configuration> {
    String getDisplayName();

    T get(CharlesConfiguration configuration);

    void set(CharlesConfiguration configuration, T value);

    T get(CharlesExport export);

    void set(CharlesExport export, T value);

    /** Called after an imported value is set in the running configuration. */
    void updated();
  }

  /**
   * findOption casts every option from getOptions to this class to compare types, so an option
   * that does not extend it makes findOption throw ClassCastException.
   */
  public abstract static class AbstractOption<T extends Configuration> implements Option<T> {
    private final String displayName;
    private final Class<T> classType;

    protected AbstractOption(String displayName, Class<T> classType) {
      this.displayName = displayName;
      this.classType = classType;
    }

    public String getDisplayName() {
      return displayName;
    }

    public Class<T> getClassType() {
      return classType;
    }
  }

  /** The exported sections; a section not chosen stays null. */
  public static class CharlesExport implements Configuration {
    private AccessControlConfiguration accessControlConfiguration;
    private ClientSSLCertificatesConfiguration clientSSLCertificatesConfiguration;
    private ExternalProxyConfiguration externalProxyConfiguration;
    private FocusConfiguration focusConfiguration;
    private GistIntegrationConfiguration gistIntegrationConfiguration;
    private ProtobufConfiguration protobufConfiguration;
    private ProxyConfiguration proxyConfiguration;
    private RecordingConfiguration recordingConfiguration;
    private RemoteControlConfiguration remoteControlConfiguration;
    private StartupConfiguration startupConfiguration;
    private ThrottlingConfiguration throttlingConfiguration;
    private UserInterfaceConfiguration userInterfaceConfiguration;
    private ToolConfiguration toolConfiguration;

    public AccessControlConfiguration getAccessControlConfiguration() { return accessControlConfiguration; }
    public void setAccessControlConfiguration(AccessControlConfiguration c) { accessControlConfiguration = c; }
    public ClientSSLCertificatesConfiguration getClientSSLCertificatesConfiguration() { return clientSSLCertificatesConfiguration; }
    public void setClientSSLCertificatesConfiguration(ClientSSLCertificatesConfiguration c) { clientSSLCertificatesConfiguration = c; }
    public ExternalProxyConfiguration getExternalProxyConfiguration() { return externalProxyConfiguration; }
    public void setExternalProxyConfiguration(ExternalProxyConfiguration c) { externalProxyConfiguration = c; }
    public FocusConfiguration getFocusConfiguration() { return focusConfiguration; }
    public void setFocusConfiguration(FocusConfiguration c) { focusConfiguration = c; }
    public GistIntegrationConfiguration getGistIntegrationConfiguration() { return gistIntegrationConfiguration; }
    public void setGistIntegrationConfiguration(GistIntegrationConfiguration c) { gistIntegrationConfiguration = c; }
    public ProtobufConfiguration getProtobufConfiguration() { return protobufConfiguration; }
    public void setProtobufConfiguration(ProtobufConfiguration c) { protobufConfiguration = c; }
    public ProxyConfiguration getProxyConfiguration() { return proxyConfiguration; }
    public void setProxyConfiguration(ProxyConfiguration c) { proxyConfiguration = c; }
    public RecordingConfiguration getRecordingConfiguration() { return recordingConfiguration; }
    public void setRecordingConfiguration(RecordingConfiguration c) { recordingConfiguration = c; }
    public RemoteControlConfiguration getRemoteControlConfiguration() { return remoteControlConfiguration; }
    public void setRemoteControlConfiguration(RemoteControlConfiguration c) { remoteControlConfiguration = c; }
    public StartupConfiguration getStartupConfiguration() { return startupConfiguration; }
    public void setStartupConfiguration(StartupConfiguration c) { startupConfiguration = c; }
    public ThrottlingConfiguration getThrottlingConfiguration() { return throttlingConfiguration; }
    public void setThrottlingConfiguration(ThrottlingConfiguration c) { throttlingConfiguration = c; }
    public UserInterfaceConfiguration getUserInterfaceConfiguration() { return userInterfaceConfiguration; }
    public void setUserInterfaceConfiguration(UserInterfaceConfiguration c) { userInterfaceConfiguration = c; }
    public ToolConfiguration getToolConfiguration() { return toolConfiguration; }
    public void setToolConfiguration(ToolConfiguration c) { toolConfiguration = c; }
  }

  /**
   * Starts ticked, so every section is chosen when the dialog opens.
   */
  static class OptionCheckBox extends JCheckBox {
    final Option option;

    OptionCheckBox(Option option) {
      super(option.getDisplayName(), true);
      this.option = option;
    }
  }

  /** Ticks or clears all its children; shown in italics while they differ from it. */
  static class SelectAllCheckBox extends JCheckBox {
    /**
     * Filled by the dialog's constructor in getOptions order; selected() walks this list, so
     * export and import visit sections in that order.
     */
    final List<OptionCheckBox> children = new ArrayList<OptionCheckBox>();

    SelectAllCheckBox(String text) {
      super(text, true);
    }

    /**
     * True as soon as one child's state differs from this box; for example, all ticked with one
     * child cleared gives true, and with no children it is false.
     */
    boolean isDirty() {
      for (OptionCheckBox child : children) {
        if (child.isSelected() != isSelected()) {
          return true;
        }
      }
      return false;
    }

    void setDirty() {
      // Deriving from the current font keeps its family and size and changes only the style.
      setFont(getFont().deriveFont(Font.ITALIC));
    }

    void setClean() {
      setFont(getFont().deriveFont(Font.PLAIN));
    }
  }

  /**
   * The sections of the configuration, then each tool that has settings.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static List<Option> getOptions() {
    // The fixed-size list from Arrays.asList is copied into an ArrayList so that tool options can
    // be appended; this order sets the check box order and which option findOption matches first
    // by type.
    List<Option> options = new ArrayList<Option>(Arrays.<Option>asList(new AccessControlOption("Access Control", AccessControlConfiguration.class),
        new ClientSSLCertificatesOption("Client SSL Certificates", ClientSSLCertificatesConfiguration.class),
        new ExternalProxyOption("External Proxies", ExternalProxyConfiguration.class), new FocusOption("Focus", FocusConfiguration.class),
        new GistIntegrationOption("Publish", GistIntegrationConfiguration.class), new ProtobufOption("Protocol Buffers", ProtobufConfiguration.class),
        new ProxyOption("Proxy", ProxyConfiguration.class), new RecordingOption("Recording", RecordingConfiguration.class),
        new RemoteControlOption("Remote Control", RemoteControlConfiguration.class), new StartupOption("Startup", StartupConfiguration.class),
        new ThrottlingOption("Throttling", ThrottlingConfiguration.class), new UserInterfaceOption("User Interface", UserInterfaceConfiguration.class)));
    // A new list and new option objects are built on every call; a tool with a settings panel
    // whose getConfiguration returns null would throw NullPointerException here.
    for (Tool tool : CharlesContext.getInstance().getAllTools()) {
      if (tool.hasSettingsPanel()) {
        options.add(new ToolOption(tool.getClass(), tool.getName(), tool.getConfiguration().getClass()));
      }
    }
    return options;
  }

  /**
   * The option of that display name, else the first of that configuration type: a panel titled
   * otherwise, such as a tab of the Recording settings, still finds its section.
   */
  public static Option findOption(String displayName, Class<?> classType) {
    // A display-name match returns at once; otherwise the first option whose class is exactly
    // classType (compared with ==, so a subclass does not match) is kept, and null comes back when
    // neither matches.
    Option byType = null;
    for (Option option : getOptions()) {
      if (option.getDisplayName().equals(displayName)) {
        return option;
      }
      if (byType == null && ((AbstractOption) option).getClassType() == classType) {
        byType = option;
      }
    }
    return byType;
  }

  private final SelectAllCheckBox all = new SelectAllCheckBox("All settings");

  public ImportExportDialog(Frame parent, String title) {
    // Modal, so the opener waits until the dialog is closed.
    super(parent, title, true);
    // One column with as many rows as there are options plus the select-all box.
    JPanel options = new JPanel(new GridLayout(0, 1));
    options.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    all.addItemListener(new SelectAllItemListener(all));
    options.add(all);
    for (Option option : getOptions()) {
      OptionCheckBox box = new OptionCheckBox(option);
      // The 20-pixel left border indents each section under the select-all box.
      box.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 0));
      // Each child is given the select-all box so that changes to children can be judged against
      // it.
      box.addItemListener(new DirtyItemListener(all));
      all.children.add(box);
      options.add(box);
    }
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton importButton = new JButton("Import…");
    importButton.addActionListener(e -> chooseAndRun(false));
    JButton exportButton = new JButton("Export…");
    exportButton.addActionListener(e -> chooseAndRun(true));
    JButton close = new JButton("Close");
    close.addActionListener(e -> dispose());
    buttons.add(importButton);
    buttons.add(exportButton);
    buttons.add(close);
    getContentPane().add(options, "Center");
    getContentPane().add(buttons, "South");
    pack();
    setLocationRelativeTo(parent);
  }

  /**
   * A cancelled chooser returns with nothing done; an IOException from the chosen action is
   * reported through the context's error, while other exceptions propagate to the caller.
   */
  private void chooseAndRun(boolean export) {
    JFileChooser chooser = ExportFileChooser.createChooser();
    if ((export ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this)) != JFileChooser.APPROVE_OPTION) {
      return;
    }
    try {
      if (export) {
        exportTo(chooser.getSelectedFile());
      } else {
        importFrom(chooser.getSelectedFile());
      }
    } catch (IOException e) {
      CharlesContext.getInstance().error((export ? "Export" : "Import") + " failed: " + e.getMessage());
    }
  }

  private List<Option> selected() {
    List<Option> list = new ArrayList<Option>();
    for (OptionCheckBox box : all.children) {
      if (box.isSelected()) {
        list.add(box.option);
      }
    }
    return list;
  }

  /** Writes the ticked sections of the running configuration to the file. */
  @SuppressWarnings("unchecked")
  void exportTo(File file) throws IOException {
    // Sections not ticked are left null in the export.
    CharlesExport export = new CharlesExport();
    for (Option option : selected()) {
      // Copies each ticked section of the running configuration into the matching slot of the
      // export before the whole export is serialised.
      option.set(export, option.get(CharlesContext.getInstance().getConfiguration()));
    }
    XmlSerializer.write(file, export);
  }

  /** Sets each ticked section that the file holds (an export or a whole configuration) in the running configuration. */
  @SuppressWarnings("unchecked")
  void importFrom(File file) throws IOException {
    // The file may hold an export or a whole configuration; for any other object every value is
    // null and nothing is set.
    Object read = XmlSerializer.read(file);
    CharlesConfiguration configuration = CharlesContext.getInstance().getConfiguration();
    for (Option option : selected()) {
      Configuration value = read instanceof CharlesExport ? option.get((CharlesExport) read)
          : read instanceof CharlesConfiguration ? option.get((CharlesConfiguration) read) : null;
      if (value != null) {
        option.set(configuration, value);
        // updated runs only after the new value is in the running configuration, so it sees the
        // imported section.
        option.updated();
      }
    }
    // Runs once after the loop, whether or not any section was set.
    CharlesContext.getInstance().saveConfig();
  }
}
