/*
 * Exports the proxy's recording session to a chosen directory in a chosen format, then clears it,
 * and keeps a java.util.Timer running an AutoSaveTask at the configured interval. update() turns
 * the stored configuration into that timer: it schedules a new one when the tool is enabled and
 * cancels it otherwise, and isActive() only reports whether a timer exists. The first update()
 * copies the enable-on-startup setting into the enabled flag. activate() and the settings panel
 * set defaultsApplied first, so a later update() keeps the user's choice. The settings panel
 * checks the interval and directory before saving, and offers the formats from getExporters(),
 * whose key is stored in AutoSaveConfiguration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.Configuration;
import com.xk72.charles.export.CharlesSessionExporter;
import com.xk72.charles.export.CsvExporter;
import com.xk72.charles.export.Exporter;
import com.xk72.charles.export.HarExporter;
import com.xk72.charles.export.TraceExporter;
import com.xk72.charles.export.XmlSessionExporter;
import com.xk72.charles.export.XmlSummaryExporter;
import com.xk72.charles.gui.lib.EnableAwareJPanel;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsException;
import com.xk72.charles.gui.settings.SettingsPanel;
import com.xk72.charles.model.Session;
import com.xk72.charles.tools.gui.EnabledToolSettingsPanel;
import com.xk72.charles.tools.lib.EnabledToolConfiguration;
import com.xk72.charles.tools.lib.SettingsPanelTool;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class AutoSaveTool extends SettingsPanelTool {
  private static final long MILLIS_PER_MINUTE = 1000L * 60L;

  public AutoSaveTool() {
    super(CharlesContext.getInstance().getBundle().getString("tools.AutoSave.name"));
  }

  private Timer saveTimer;
  // Set once the enable-on-startup preference has been applied by the first update, or once the
  // user has chosen, whose choice it must not undo
  private boolean defaultsApplied;

  /**
   * Shows the settings panel in a standalone dialog against a test context, with no running
   * application.
   */
  public static void main(String[] args) {
    CharlesContext.testInstance();
    new SettingsDialog((Frame)null, "Auto Save", new AutoSaveTool().getSettingsPanel()).setVisible(true);
  }

  public KeyStroke getAccelerator() {
    // Shift plus the platform's menu shortcut key plus A.
    return KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.SHIFT_MASK | Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  }

  public SettingsPanel getSettingsPanel() {
    return new AutoSaveTool.MySettingsPanel(this, this.getName());
  }

  public boolean hasSettingsPanel() {
    return true;
  }

  public boolean isSupportsActivate() {
    return true;
  }

  /**
   * Acts only when the requested state differs from the stored flag. Setting defaultsApplied
   * before update() stops the first update from overwriting this choice with the enable-on-startup
   * setting. The configuration is then saved so the new state persists.
   */
  public void activate(boolean active) {
    EnabledToolConfiguration config = (EnabledToolConfiguration)this.getConfiguration();
    if (config.isToolEnabled() != active) {
      config.setToolEnabled(active);
      this.defaultsApplied = true;
      this.update();
      super.ctx.saveConfig();
    }
  }

  /**
   * Activity follows the timer rather than the enabled flag, so it is false until update() has
   * scheduled a timer.
   */
  public boolean isActive() {
    return this.saveTimer != null;
  }

  protected Configuration newConfiguration() {
    return new AutoSaveTool.AutoSaveConfiguration();
  }

  /**
   * With start-on-multiple, seconds and milliseconds are zeroed and minutes are added up to the
   * next multiple of the period. At 10:07:42 with period 15: 7 % 15 = 7, add 8, giving 10:15:00.
   * At 10:50 the result is 11:00, because Calendar.add carries into the hour. At exactly 10:30 it
   * adds a full period, giving 10:45. Otherwise the result is now plus the period in milliseconds,
   * so 15 minutes is 900000 ms.
   */
  private static Date nextSaveTime(AutoSaveTool.AutoSaveConfiguration config) {
    if (config.isStartOnMultiple()) {
      // Align the first save to the next minute that is a multiple of the period
      Calendar calendar = Calendar.getInstance();
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MILLISECOND, 0);
      int period = config.getSavePeriod();
      int minute = calendar.get(Calendar.MINUTE);
      calendar.add(Calendar.MINUTE, period - minute % period);
      return calendar.getTime();
    } else {
      return new Date(System.currentTimeMillis() + (long)config.getSavePeriod() * MILLIS_PER_MINUTE);
    }
  }

  /**
   * Does nothing when there is no recording session. A missing directory reports an error and
   * switches the tool off through activate(false), which also saves the config. If the exporter's
   * default file name already exists in the directory, nothing is written and the session is kept.
   * The session is cleared only after a successful export, so each file holds only traffic since
   * the last save. On an IOException the session stays intact for the next run.
   */
  void saveSession() {
    Session session = CharlesContext.getInstance().getProxyManager().getRecordingSession();
    if (session != null) {
      AutoSaveTool.AutoSaveConfiguration config = (AutoSaveTool.AutoSaveConfiguration)this.getConfiguration();
      File directory = new File(config.getSavePath());
      if (!directory.exists()) {
        super.ctx.error("Auto-save directory doesn't exist. Disabling auto-save.");
        this.activate(false);
      } else {
        Exporter exporter = this.createExporter(config);
        File file = new File(directory, exporter.getDefaultFileName());
        if (!file.exists()) {
          try {
            exporter.export(session, file);
            session.clear();
            super.ctx.status("Auto-saved session.");
          } catch (IOException e) {
            super.ctx.error("Failed to auto-save session: " + e.getMessage());
          }

        }
      }
    }
  }

  /**
   * A null key gives a Charles session exporter. Any other key goes through findExporter, which
   * falls back to the first listed entry for unknown keys.
   */
  private Exporter createExporter(AutoSaveTool.AutoSaveConfiguration config) {
    ExporterEntry entry;
    return config.getExporter() == null ? new CharlesSessionExporter() : ((entry = this.findExporter(config.getExporter())) != null ? entry.newExporter() : new CharlesSessionExporter());
  }

  /**
   * A cancelled java.util.Timer cannot take new tasks, so every reschedule replaces the old timer
   * with a new one. Timer.scheduleAtFixedRate throws IllegalArgumentException for a period of zero
   * or less. preSave rejects such periods only while the tool is enabled in the panel.
   */
  private void scheduleTimer(AutoSaveTool.AutoSaveConfiguration config) {
    if (this.saveTimer != null) {
      this.saveTimer.cancel();
    }

    this.saveTimer = new Timer();
    Date firstTime = config.isStartOnMultiple() ? nextSaveTime(config) : new Date(System.currentTimeMillis() + (long)config.getSavePeriod() * MILLIS_PER_MINUTE);
    this.saveTimer.scheduleAtFixedRate(new AutoSaveTask(this), firstTime, (long)config.getSavePeriod() * MILLIS_PER_MINUTE);
  }

  /**
   * The enabled branch always reschedules, so a changed period or start time takes effect even
   * when the tool is already running. Activation and deactivation events fire only when the timer
   * is created or removed.
   */
  public void update() {
    AutoSaveTool.AutoSaveConfiguration config = (AutoSaveTool.AutoSaveConfiguration)this.getConfiguration();
    if (!this.defaultsApplied) {
      this.defaultsApplied = true;
      config.setToolEnabled(config.isEnableOnStartup());
    }

    if (config.isToolEnabled()) {
      boolean wasActive = this.isActive();
      this.scheduleTimer(config);
      if (!wasActive) {
        this.fireToolActivated();
      }
    } else if (this.isActive()) {
      this.saveTimer.cancel();
      this.saveTimer = null;
      this.fireToolDeactivated();
    }

  }

  /**
   * Builds a fresh list on each call. The order sets the combo box order, and index 0 is the
   * fallback entry used by findExporter.
   */
  static List<ExporterEntry> getExporters() {
    ArrayList<ExporterEntry> exporters = new ArrayList<ExporterEntry>();
    exporters.add(new ExporterEntry(CharlesSessionExporter.class, "Charles Session File", "serialized"));
    exporters.add(new ExporterEntry(CsvExporter.class, "Comma Separated File", "csv"));
    exporters.add(new ExporterEntry(TraceExporter.class, "HTTP Trace File", "trace"));
    exporters.add(new ExporterEntry(XmlSummaryExporter.class, "XML Summary File", "xml-summary"));
    exporters.add(new ExporterEntry(XmlSessionExporter.class, "XML Session File", "xml"));
    exporters.add(new ExporterEntry(HarExporter.class, "HTTP Archive", "har"));
    return exporters;
  }

  /**
   * Linear scan by key. A null or unmatched key returns the first entry, the Charles session
   * format, so callers always get an entry.
   */
  ExporterEntry findExporter(String key) {
    Iterator<ExporterEntry> iterator = getExporters().iterator();

    ExporterEntry entry;
    do {
      if (!iterator.hasNext()) {
        return getExporters().get(0);
      }
    } while (!(entry = iterator.next()).getKey().equals(key));

    return entry;
  }

/**
 * Maps the tool's configuration to the form fields. populate writes the widgets into a
 * configuration and importConfiguration fills them from one. configurationUpdated then pushes the
 * saved result into the tool.
 */
static class MySettingsPanel extends EnabledToolSettingsPanel<AutoSaveTool.AutoSaveConfiguration> {
  final JTextField tfPath;
  private final JTextField tSavePeriod;
  private final JCheckBox bStartOnMultiple;
  private final JCheckBox bEnableOnStartup;
  private final JComboBox cExporter;
  final AutoSaveTool tool;

  public MySettingsPanel(AutoSaveTool tool, String title) {
    super(title, CharlesContext.getInstance().getBundle().getString("tools.AutoSave.blurb"));
    this.tfPath = new JTextField(20);
    this.tSavePeriod = new JTextField(5);
    this.bStartOnMultiple = new JCheckBox("Start on a multiple");
    this.bEnableOnStartup = new JCheckBox("Enable on startup");
    this.cExporter = new JComboBox();
    this.tool = tool;
    super.setHelp(super.ctx.getBundle().getString("tools.AutoSave.help"));
    // Each combo item is an ExporterEntry, and populate reads the key back from the selected item.
    Iterator<ExporterEntry> exporters = AutoSaveTool.getExporters().iterator();

    while(exporters.hasNext()) {
      ExporterEntry entry = exporters.next();
      this.cExporter.addItem(entry);
    }

    JButton chooseButton = new JButton("Choose...");
    chooseButton.addActionListener(new AutoSaveBrowseListener(this, tool));
    JPanel panel = new EnableAwareJPanel(new MigLayout("wrap,fill,ins 0", "[label][fill,grow]"));
    panel.add(new JLabel("Save interval:"));
    panel.add(this.tSavePeriod, "split 2");
    panel.add(new JLabel("minutes"), "gap 5,growx");
    panel.add(new JLabel("Save to:"));
    panel.add(this.tfPath, "split 2,growx");
    panel.add(chooseButton);
    panel.add(this.bEnableOnStartup, "span,left");
    panel.add(this.bStartOnMultiple, "span,left");
    panel.add(new JLabel("Save type:"));
    panel.add(this.cExporter, "grow 0");
    this.add(panel);
    super.pMode.tether(panel, false);
  }

  /**
   * Checks run only when the panel's mode is enabled, so a disabled tool can be saved with an
   * empty path or period. The directory must exist and be a directory at save time.
   */
  public boolean preSave() throws SettingsException {
    if (super.pMode.isEnabled()) {
      if (this.prefToInt("Save Interval", this.tSavePeriod.getText()) <= 0) {
        throw new SettingsException("Save Interval", "The period must be greater than 0.");
      }

      if (this.tfPath.getText().length() <= 0) {
        throw new SettingsException("Save To", "You must enter a save to path.");
      }

      File directory = new File(this.tfPath.getText());
      if (!directory.exists() || !directory.isDirectory()) {
        throw new SettingsException("Save To", "Save to path does not exist or is not a directory.");
      }
    }

    return super.preSave();
  }

  protected AutoSaveTool.AutoSaveConfiguration getConfiguration() {
    return (AutoSaveTool.AutoSaveConfiguration)this.tool.getConfiguration();
  }

  protected AutoSaveTool.AutoSaveConfiguration newConfiguration() {
    return new AutoSaveTool.AutoSaveConfiguration();
  }

  /**
   * Marks the defaults as applied before update(), so saving from the panel is not overridden by
   * the enable-on-startup setting.
   */
  protected void configurationUpdated() {
    this.tool.defaultsApplied = true;
    this.tool.update();
  }

  protected void populate(AutoSaveTool.AutoSaveConfiguration config) {
    config.setSavePath(this.tfPath.getText());
    // The text goes through prefToIntSafe here, after preSave has already checked it with
    // prefToInt when the tool is enabled.
    config.setSavePeriod(this.prefToIntSafe(this.tSavePeriod.getText()));
    config.setEnableOnStartup(this.bEnableOnStartup.isSelected());
    config.setStartOnMultiple(this.bStartOnMultiple.isSelected());
    config.setExporter(((ExporterEntry)this.cExporter.getSelectedItem()).getKey());
  }

  protected void importConfiguration(AutoSaveTool.AutoSaveConfiguration config) {
    this.bStartOnMultiple.setSelected(config.isStartOnMultiple());
    this.bEnableOnStartup.setSelected(config.isEnableOnStartup());
    // A period of zero or less is shown as an empty field instead of a number.
    this.tSavePeriod.setText(config.getSavePeriod() > 0 ? String.valueOf(config.getSavePeriod()) : "");
    this.tfPath.setText(config.getSavePath());
    // Goes through findExporter, so a null or unknown stored key selects the first format.
    this.cExporter.setSelectedItem(this.tool.findExporter(config.getExporter()));
  }
}

  /**
   * The Auto Save settings: where, how often (minutes) and in which format the session is saved.
   */
  public static class AutoSaveConfiguration extends EnabledToolConfiguration {
    private String savePath;
    /**
     * Interval in minutes; defaults to 15.
     */
    private int savePeriod = 15;
    private boolean startOnMultiple;
    private boolean enableOnStartup;
    /**
     * Key of an ExporterEntry. createExporter treats null as the Charles session format.
     */
    private String exporter;

    public String getSavePath() {
      return savePath;
    }

    public void setSavePath(String savePath) {
      this.savePath = savePath;
    }

    public int getSavePeriod() {
      return savePeriod;
    }

    public void setSavePeriod(int savePeriod) {
      this.savePeriod = savePeriod;
    }

    public boolean isStartOnMultiple() {
      return startOnMultiple;
    }

    public void setStartOnMultiple(boolean startOnMultiple) {
      this.startOnMultiple = startOnMultiple;
    }

    public boolean isEnableOnStartup() {
      return enableOnStartup;
    }

    public void setEnableOnStartup(boolean enableOnStartup) {
      this.enableOnStartup = enableOnStartup;
    }

    public String getExporter() {
      return exporter;
    }

    public void setExporter(String exporter) {
      this.exporter = exporter;
    }
  }
}
